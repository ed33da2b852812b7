package com.pelbera.fx;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;

/**
 * This is a delegate implementation for a ListCell. In order to profit from the delegate facility, delegateProperty must be filled.
 * 
 *
 * @param <T>
 */
public class BListCell<T> extends ListCell<T> {

	/**
	 * Optional combo box that takes over item rendering. When it is null, only the default
	 * ListCell rendering applies.
	 */
	private ObjectProperty<BComboBox<T>> mpropDelegate;

	public BListCell() {
		BTooltip.register(this);
	}
	
	public ObjectProperty<BComboBox<T>> delegateProperty() {
		if (mpropDelegate == null) {
			mpropDelegate = new SimpleObjectProperty<>(this, "delegate");
		}
		return mpropDelegate;
	}

	@Override
	protected void updateItem(T item, boolean empty) {
		// The super call comes first, so the cell's item and empty state are set before the
		// delegate customizes it.
		super.updateItem(item, empty);

		if (delegateProperty().get() != null) {
			delegateProperty().get().updateItemImpl(this, item, empty);
		}
	}

	public Label getLabel() {
		/*
		 * Default implementation does nothing. If a derived class needs a custom label,
		 * it needs to override this method.
		 */
		return null;
	}
}
