/*
 * Row pane for lists of row items. It holds a horizontal content box that subclasses fill, an
 * index property, and a display property whose default node is the row itself.
 */
package com.pelbera.fx;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.HBox;

public abstract class ARow extends AChangePane implements IRowItem {
	private IntegerProperty mpropIndex;
	
	private HBox mpnlContent;
	private ObjectProperty<Node> mpropDisplay;
	
	public ARow() {
		setMaxWidth(Double.MAX_VALUE);
		getStyleClass().add("restriction-row");
		// Subclasses put their nodes into getPaneContent, not directly into this pane.
		getChildren().add(getPaneContent());
	}
	
	@Override
	public ObjectProperty<Node> displayProperty() {
		if( mpropDisplay == null ) 
			mpropDisplay = new SimpleObjectProperty<>(this, "display", this);
		return mpropDisplay;
	}
	
	@Override
	public int getIndex() {
		// Reading the index creates the property on first use, and an unset index reads as 0.
		return indexProperty().get();
	}
	
	protected HBox getPaneContent() {
		if( mpnlContent == null ) {
			mpnlContent = new HBox();
			mpnlContent.setMaxWidth(Double.MAX_VALUE);
			mpnlContent.setAlignment(Pos.CENTER_LEFT);
			mpnlContent.setSpacing(8);
			mpnlContent.getStyleClass().add("content");
		}
		return mpnlContent;
	}
	
	@Override
	public IntegerProperty indexProperty() {
		if(mpropIndex == null)
			mpropIndex = new SimpleIntegerProperty(this, "index");
		return mpropIndex;
	}
	
	@Override
	public void setIndex(int iIndex) {
		indexProperty().set(iIndex);
	}

}
