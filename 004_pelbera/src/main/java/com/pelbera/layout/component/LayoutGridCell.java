/*
 * Grid cell container that stretches to fill its grid slot, lays its children out in a FlowPane
 * aligned as the model's cell alignment says, and shows a dimmed label with the cell's coordinates
 * behind its content.
 */
package com.pelbera.layout.component;

import com.pelbera.layout.LayoutGridCellModel;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

public abstract class LayoutGridCell extends ALayoutContainer<LayoutGridCellModel> {

	private transient	StackPane															mpnlEmpty;
	private transient	Label																mlblEmpty;
	
	public LayoutGridCell(final LayoutGridCellModel mod) {
		super(mod);
	
		this.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		GridPane.setHgrow(this, Priority.ALWAYS);
		GridPane.setVgrow(this, Priority.ALWAYS);
		GridPane.setFillHeight(this, true);
		GridPane.setFillWidth(this, true);
		
		// Index 0 puts the info pane first among this pane's children, beneath the content pane
		// the base constructor added.
		this.getChildren().add(0, this.getPaneInfo());
	}
	
	@Override
	protected FlowPane createNode() {

		FlowPane pnl = new FlowPane();
		pnl.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		return pnl;
	}
	
	/**
	 * Lazy because layoutModelChanged binds this label's text while the base constructor is still
	 * running.
	 */
	private Label getLabelEmpty() {
		
		if (this.mlblEmpty==null) {
			this.mlblEmpty = new Label();
			this.mlblEmpty.getStyleClass().add("label-dimmed");
		}
		return this.mlblEmpty;
	}

	@Override
	public String getLayoutTypeID() {
		
		return "gridcell";
	}

	@Override
	public FlowPane getNode() {
		
		return (FlowPane) super.getNode();
	}

	@Override
	protected void layoutModelChanged(final LayoutGridCellModel oldV, final LayoutGridCellModel newV) {
		
		super.layoutModelChanged(oldV, newV);
		
		if (newV!=null) {
			this.getNode().alignmentProperty().unbind();
			// Re-evaluated when the alignment property changes, turning the model's alignment into
			// a Pos through getPosition.
			this.getNode().alignmentProperty().bind(Bindings.createObjectBinding(()->newV.getCellAlignment().getPosition(), newV.cellAlignmentProperty()));
			
			this.getLabelEmpty().textProperty().unbind();
			// Shows the position as [x, y], for example [2, 0] for column 2, row 0, and updates
			// when either coordinate changes.
			this.getLabelEmpty().textProperty().bind(Bindings.createStringBinding(()->new StringBuilder("[").append(newV.getGridPositionX()).append(", ").append(newV.getGridPositionY()).append("]").toString(), newV.gridPositionXProperty(), newV.gridPositionYProperty()));
		}
	}
	
	private StackPane getPaneInfo() {
		
		if (this.mpnlEmpty==null) {
			this.mpnlEmpty = new StackPane();
			this.mpnlEmpty.setAlignment(Pos.TOP_LEFT);
			
			this.mpnlEmpty.getStyleClass().add("info");
			this.mpnlEmpty.getChildren().add(this.getLabelEmpty());
		}
		return this.mpnlEmpty;
	}
}
