/*
 * A change pane laid out as a single row. It carries an index and a display node. The display node
 * defaults to the row itself, and subclasses fill the horizontal content box.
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

	/**
	 * Initialised to this row, so the row shows itself unless the value is replaced.
	 */
	private ObjectProperty<Node> mpropDisplay;

	public ARow() {
		super();

		setMaxWidth(Double.MAX_VALUE);
		getStyleClass().add("restriction-row");

		getChildren().add(getPaneContent());
	}

	@Override
	public ObjectProperty<Node> displayProperty() {
		if (mpropDisplay == null) {
			mpropDisplay = new SimpleObjectProperty<Node>(this, "display",
					this);
		}
		return mpropDisplay;
	}

	@Override
	public int getIndex() {
		return indexProperty().get();
	}

	protected HBox getPaneContent() {
		if (mpnlContent == null) {
			mpnlContent = new HBox();
			mpnlContent.setMaxWidth(Double.MAX_VALUE);
			mpnlContent.setAlignment(Pos.CENTER_LEFT);
			mpnlContent.setSpacing(8);
			// The style class lets stylesheets target the row's inner box.
			mpnlContent
					.getStyleClass()
					.add("content");
		}
		return mpnlContent;
	}

	@Override
	public IntegerProperty indexProperty() {
		// The index starts at 0 until setIndex is called.
		if (mpropIndex == null) {
			mpropIndex = new SimpleIntegerProperty(this, "index");
		}
		return mpropIndex;
	}

	@Override
	public void setIndex(int iIndex) {
		indexProperty().set(iIndex);
	}

}
