/*
 * Grid container on a GridPane: each grid cell model among added children gets a view from
 * createCell, placed with grid X as column and grid Y as row, and the pane's gaps follow the
 * model's spacing.
 */
package com.pelbera.layout.component;

import com.pelbera.layout.ILayoutComponentModel;
import com.pelbera.layout.LayoutGridCellModel;
import com.pelbera.layout.LayoutGridModel;

import java.util.List;

import javafx.scene.layout.GridPane;

public abstract class LayoutGrid extends ALayoutContainer<LayoutGridModel> {

	public LayoutGrid(LayoutGridModel mod) {
		super(mod);
	}

	@Override
	protected void childrenAdded(final List<? extends ILayoutComponentModel> lstData) {

		// Placement follows each cell's coordinates, not its list index; children that are not
		// grid cell models get no view.
		for (ILayoutComponentModel cell : lstData)
			if (cell instanceof LayoutGridCellModel)
				this.getNode().add(this.createCell((LayoutGridCellModel) cell), ((LayoutGridCellModel) cell).getGridPositionX(), ((LayoutGridCellModel) cell).getGridPositionY());
	}
	
	protected abstract LayoutGridCell createCell(final LayoutGridCellModel mod);
	
	@Override
	protected GridPane createNode() {
		
		return new GridPane();
	}

	@Override
	public String getLayoutTypeID() {
		
		return "grid";
	}

	@Override
	public GridPane getNode() {
		
		return (GridPane) super.getNode();
	}

	@Override
	protected void layoutModelChanged(final LayoutGridModel oldV, final LayoutGridModel newV) {
		
		super.layoutModelChanged(oldV, newV);
		
		if (newV!=null) {
			// Each gap is unbound from the previous model's spacing before binding to the new one.
			this.getNode().hgapProperty().unbind();
			this.getNode().hgapProperty().bind(newV.spacingXProperty());
			this.getNode().vgapProperty().unbind();
			this.getNode().vgapProperty().bind(newV.spacingYProperty());
		}
	}
}
