/*
 * Grid cell layout component that keeps library behaviour and only changes which setup pane edits
 * it.
 */
package se.obmevo.corbit.client.layout.component;

import com.pelbera.layout.LayoutGridCellModel;
import com.pelbera.layout.component.LayoutGridCell;

import se.obmevo.corbit.client.layout.setup.ALayoutComponentSetupPane;
import se.obmevo.corbit.client.layout.setup.LayoutComponentGridCellSetupPane;

public class CorbitLayoutGridCell extends LayoutGridCell {

	public CorbitLayoutGridCell(LayoutGridCellModel mod) {
		super(mod);
	}

	@Override
	public ALayoutComponentSetupPane<LayoutGridCellModel> getSetupPane() {
		// A new setup pane is built on each call and bound to this cell.
		return new LayoutComponentGridCellSetupPane(this);
	}
}
