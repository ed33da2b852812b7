/*
 * Button cell of a BComboBox with an extra left label shown as its graphic. The label's text
 * property is exposed so the combo box can bind it.
 */
package com.pelbera.fx;

import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;

public class BListMainButtonCell<T> extends BListCell<T> {
	private Label mlbl;
	
	public BListMainButtonCell() {
		setGraphic(getLabel());
		BTooltip.register(this);
	}
	
	public StringProperty cellLeftProperty() {
		return getLabel().textProperty();
	}
	
	@Override
	protected void updateItem(T item, boolean fEmpty) {
		super.updateItem(item, fEmpty);
		
		if(delegateProperty().get() != null)
			delegateProperty().get().updateItemImpl(this, item, fEmpty);
	}

	@Override
	public Label getLabel() {
		// Created once and reused, so the graphic set in the constructor and the text bound
		// through cellLeftProperty belong to the same label.
		if(mlbl == null) {
			mlbl = new Label();
			mlbl.getStyleClass().add("cell-left");
		}
		
		return mlbl;
	}
}
