/*
 * List cell that hands its rendering to an owning BComboBox after the standard update, and
 * registers itself with BTooltip.
 */
package com.pelbera.fx;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;

public class BListCell<T> extends ListCell<T> {
	private ObjectProperty<BComboBox<T>> mpropDelegate;
	
	public BListCell() {
		BTooltip.register(this);
	}
	
	public ObjectProperty<BComboBox<T>> delegateProperty() {
		if(mpropDelegate == null)
			mpropDelegate = new SimpleObjectProperty<BComboBox<T>>(this, "delegate");
		return mpropDelegate;
	}
	
	@Override
	protected void updateItem(T item, boolean fEmpty) {
		super.updateItem(item, fEmpty);
		
		// Without a delegate, the cell keeps only what ListCell.updateItem set.
		if(delegateProperty().get() != null)
			delegateProperty().get().updateItemImpl(this, item, fEmpty);
	}
	
	public Label getLabel() {
		// Returning null tells updateItemImpl to set no graphic; subclasses return a label to show
		// it.
		return null;
	}
}
