package com.pelbera.fx;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;

/**
 * ListView with multiple selection, no placeholder, and an observable item count that follows item
 * replacement and list changes.
 */
public class BListView<T> extends ListView<T> {

	private ListChangeListener<T> mlistenerCount;
	private IntegerProperty mpropItemCount;
	private ObjectProperty<ListViewDelegate<T>> mpropDelegate;

	public BListView() {
		super();

		// Keeps the skin from selecting the first row automatically when items arrive.
		getProperties().put("selectFirstRowByDefault", Boolean.FALSE);

		setPlaceholder(null);

		getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		getStyleClass().addAll(new String[] { "b-list-view"});

		// When the items list is replaced, the shared count listener is attached to the new list.
		// It is not removed from the old list, so changes there still trigger updateCount, which
		// then reads the current list.
		itemsProperty().addListener((InvalidationListener) observable -> {
			addCountListener();
			updateCount();
		});
		addCountListener();
		updateCount();
	}

	public BListView(ObservableList<T> items) {
		this();
		setItems(items);
	}

	private void addCountListener() {
		if (itemsProperty().get() != null) {
			itemsProperty().get().addListener(getListenerCount());
		}
	}

	private ObjectProperty<ListViewDelegate<T>> delegateProperty() {
		if (mpropDelegate == null) {
			mpropDelegate = new SimpleObjectProperty<>(this, "delegate");
		}
		return mpropDelegate;
	}

	/**
	 * Property of type {@link ListViewDelegate}. <br>
	 * Getter: {@link #getDelegate} <br>
	 * Setter: {@link #setDelegate} <br>
	 * 
	 * @propertyType {@link ObjectProperty}&lt;ListViewDelegate&lt;T&gt;&gt;
	 * @propertyDescription The delegate used with the cell. If no delegate is used,
	 *                      no special cell delegate handling is done.
	 * @defaultValue "delegate"
	 */
	public ListViewDelegate<T> getDelegate() {
		return delegateProperty().get();
	}

	/**
	 * @return The {@link #itemCountProperty()}.
	 */
	public int getItemCount() {
		return itemCountProperty().get();
	}

	private ListChangeListener<T> getListenerCount() {
		if (mlistenerCount == null) {
			mlistenerCount = new ListChangeListener<>() {

				@Override
				public void onChanged(Change<? extends T> c) {
					updateCount();
				}

			};
		}
		return mlistenerCount;
	}


	/**
	 * A property showing actual number of items.
	 * 
	 * @propertyType {@link Integer}
	 * @propertyDescription Returning the actual number of items. This is equal
	 *                      {@code getItems().size()}, however uses bindings such
	 *                      that it will be updated in case of an actual change.
	 * @defaultValue "item count"
	 * 
	 * @return {@link ReadOnlyIntegerProperty}
	 */
	public ReadOnlyIntegerProperty itemCountProperty() {
		if (mpropItemCount == null) {
			mpropItemCount = new SimpleIntegerProperty(this, "item count");
		}
		return mpropItemCount;
	}

	/**
	 * Property of type {@link ListViewDelegate}. <br>
	 * Getter: {@link #getDelegate} <br>
	 * Setter: {@link #setDelegate} <br>
	 * 
	 * @propertyType {@link ObjectProperty}&lt;ListViewDelegate&lt;T&gt;&gt;
	 * @propertyDescription The delegate used with the cell. If no delegate is used,
	 *                      no special cell delegate handling is done.
	 * 
	 * @param delegate
	 */
	public void setDelegate(ListViewDelegate<T> delegate) {
		delegateProperty().set(delegate);
	}

	@Override
	public String toString() {
		// Reads the count property, which may lag behind getItems().size() until the queued update
		// runs.
		return "BListView[" + getItemCount() + ", " + itemsProperty().get() + "]";
	}

	private void updateCount() {
		// Creates the property lazily, so that the deferred lambda below can dereference
		// mpropItemCount.
		itemCountProperty();
		// The count is updated later on the FX application thread
		Platform.runLater(()-> mpropItemCount.set(getItems() == null ? 0 : getItems().size()));
	}
}
