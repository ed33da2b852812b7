/*
 * List view with multiple selection, no placeholder and a b-list-view style class. It exposes the
 * number of items as a read-only property and holds an optional delegate. The count is refreshed
 * on changes to the current items list and whenever the items list itself is replaced. A
 * selectFirstRowByDefault flag is mirrored from the control's properties map and starts as false.
 */
package com.pelbera.fx;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;

public class BListView<T> extends ListView<T> {
	private ListChangeListener<T> mlistenerCount;

	private IntegerProperty mpropItemCount;
	private ObjectProperty<ListViewDelegate<T>> mpropDelegate;
	
	public BListView() {
		super();
		
		// Stored before the map listener is added, so the listener does not see this initial
		// false; the field starts as false anyway.
		getProperties().put("selectFirstRowByDefault", Boolean.FALSE);
		setPlaceholder(null);
		getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		
		getStyleClass().addAll("b-list-view");
		// keeps the count up to date
		itemsProperty().addListener((InvalidationListener) observable -> {
			// A replacement items list gets the shared count listener, and the count is then
			// recomputed for it.
			addCountListener();
			updateCount();
		});
		addCountListener();
		updateCount();
		
		getProperties().addListener((MapChangeListener<Object,Object>) change -> {
				if(change.wasAdded() && "selectFirstRowByDefault".equals(change.getKey())) {
					// Only additions under this key are mirrored. A null value leaves the flag
					// unchanged, and removing the key does not reset it.
					final Boolean value = (Boolean)change.getValueAdded();
					if(value == null)
						return;
					selectFirstRowByDefault = value;
				}
		});
	}
	
	public BListView(final ObservableList<T> items) {
		this();
		setItems(items);
	}
	
	private void addCountListener() {
		// A null items list gets no listener, and updateCount then reports 0.
		if(itemsProperty().get() != null)
			itemsProperty().get().addListener(getListenerCount());
	}
	
	private ObjectProperty<ListViewDelegate<T>> delegateProperty() {
		if(mpropDelegate == null)
			mpropDelegate = new SimpleObjectProperty<>(this, "delegate");
		return mpropDelegate;
	}
	
	public ListViewDelegate<T> getDelegate() {
		return delegateProperty().get();
	}
	
	public int getItemCount() {
		return itemCountProperty().get();
	}
	
	private ListChangeListener<T> getListenerCount() {
		// One listener instance is reused for every items list it is attached to.
		if(mlistenerCount == null) {
			mlistenerCount = new ListChangeListener<T>() {
				public void onChanged(javafx.collections.ListChangeListener.Change<? extends T> c) {
					updateCount();
				};
			};
		}
		
		return mlistenerCount;
	}

    private boolean selectFirstRowByDefault = false;
	
	public boolean isSelectFirstRowByDefault() {
		return selectFirstRowByDefault;
	}
	
	public ReadOnlyIntegerProperty itemCountProperty() {
		if(mpropItemCount == null)
			mpropItemCount = new SimpleIntegerProperty(this, "item count");
		return mpropItemCount;
	}
	
	public void setDelegate(final ListViewDelegate<T> delegate) {
		delegateProperty().set(delegate);
	}
	
	@Override public String toString() {
		// Example: with three items a, b and c this gives BListView[3, [a, b, c]].
		return new StringBuilder("BListView[").append(getItemCount()).append(", ").append(itemsProperty().get()).append("]").toString();
	}
	
	private void updateCount() {
		// Creates the property first so the deferred lambda can use the field directly. The size
		// is read and stored later on the FX thread, so itemCountProperty lags the list until that
		// runnable has run.
		itemCountProperty();
		Platform.runLater(()-> mpropItemCount.set(getItems() == null ? 0 : getItems().size()));
	}
}
