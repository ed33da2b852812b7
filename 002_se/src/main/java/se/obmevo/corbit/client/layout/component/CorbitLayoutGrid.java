/*
 * Layout grid whose cells and setup pane are the application's own variants in place of the
 * library defaults.
 */
package se.obmevo.corbit.client.layout.component;

import com.pelbera.layout.LayoutGridCellModel;
import com.pelbera.layout.LayoutGridModel;
import com.pelbera.layout.component.LayoutGrid;
import com.pelbera.layout.component.LayoutGridCell;

import se.obmevo.corbit.client.layout.setup.ALayoutComponentSetupPane;
import se.obmevo.corbit.client.layout.setup.LayoutComponentGridSetupPane;

public class CorbitLayoutGrid extends LayoutGrid {

	public CorbitLayoutGrid(LayoutGridModel mod) {
		super(mod);
	}

	@Override
	protected LayoutGridCell createCell(LayoutGridCellModel mod) {
		// Each cell this grid creates is a CorbitLayoutGridCell, so its cells also open the
		// application's setup pane.
		return new CorbitLayoutGridCell(mod);
	}

	@Override
	public ALayoutComponentSetupPane<LayoutGridModel> getSetupPane() {
		// A new setup pane is created on every call.
		return new LayoutComponentGridSetupPane(this);
	}
}
