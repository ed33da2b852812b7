package com.pelbera.fx;

import com.pelbera.fx.skin.DynamicRowListSkin;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.AccessibleRole;
import javafx.scene.control.ListView;
import javafx.scene.control.Skin;
import javafx.scene.layout.Region;
import javafx.util.Callback;

/**
 * FX List with row creation support.
 * 
 * @param <T> The row item type.
 */
public class DynamicRowList<T extends IRowItem> extends ListView<T> {

	private IntegerProperty mpropMinRowCount;
	private IntegerProperty mpropMaxRowCount;
	private LongProperty mpropLatestChange;
	private ObjectProperty<Callback<DynamicRowList<T>, T>> rowFactory;
	private ListChangeListener<? super T> mlistenerItemChange;
	private ChangeListener<? super Number> mlistenerRequestLayout;
	private ChangeListener<? super Number> mlistenerUpdate;
	private boolean mfDoNotCheckBounds;

	/**
	 * Creates a new {@link DynamicRowList}.
	 * 
	 * @param contentFactory The row creation callback.
	 */
	public DynamicRowList(Callback<DynamicRowList<T>, T> contentFactory) {
		this(contentFactory, FXCollections.observableArrayList());
	}

	/**
	 * Creates a new {@link DynamicRowList}.
	 * 
	 * @param contentFactory The row creation callback.
	 * @param items The initial items of the list.
	 */
	public DynamicRowList(Callback<DynamicRowList<T>, T> contentFactory, ObservableList<T> items) {
		// set the row factory
		rowFactoryProperty().set(contentFactory);

		// set the style class for this list
		getStyleClass().setAll("dynamic-list");

		// setup the list view style and size
		setAccessibleRole(AccessibleRole.LIST_VIEW);
		setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

		// setup the cell factory
		setCellFactory(view -> {
			DynamicRowListCell<T> cell = createListCell();
			initRowCell(cell);
			cell.updateListView(this);
			// Every cell is created with a fresh row from the row factory, which insertRow()
			// relies on to obtain a new item.
			cell.setItem(rowFactoryProperty().get().call(this));
			return cell;
		});

		// set the items and listen for item changes
		setItems(items);
		// The listener is attached to the given list; the itemsProperty listener below moves it
		// when the list is replaced.
		items.addListener(getListenerItemChange());

		// listen for new items and add it
		// listen for old items and remove it
		itemsProperty().addListener((observable, oldValue, newValue) -> {
			// remove items
			if (oldValue != null) {
				// Detaching the old list stops its changes from reaching this view and removes the
				// per-row listeners.
				oldValue.removeListener(getListenerItemChange());
				if (!oldValue.isEmpty()) {
					// remove
					itemsRemoved(oldValue);
				}
			}

			// add items
			if (newValue != null) {
				newValue.addListener(getListenerItemChange());
				if (!newValue.isEmpty()) {
					// add
					itemsAdded(newValue);
				}
			}
		});

		// add already pre-defined items
		if (!getItems().isEmpty()) {
			// Rows present at construction never fire a change event, so their listeners are
			// attached here.
			itemsAdded(getItems());
		}

		// guarantee that the list is never traversed
		// to via the keyboard
		setFocusTraversable(false);
	}

	protected void addEmptyRow() {
	}

	/**
	 * Adds a new row.
	 * 
	 * @return The new row.
	 */
	public T addRow() {
		return insertRow(getItems().size());
	}

	private void checkBounds() {
		// Set while min and max are being adjusted against each other, so rows are not trimmed or
		// added against a half-updated bound.
		if (mfDoNotCheckBounds) {
			return;
		}

		// remove rows above the max row count
		while (maxRowCountProperty().get() < getItems().size()) {
			// Removes from the end, so the first rows are kept when the maximum shrinks.
			removeRow(getItems().size() - 1);
		}

		// add rows up to the min row count
		while (minRowCountProperty().get() > getItems().size()) {
			// Each add fires the item listener, which calls checkBounds() again; the loop
			// condition then ends both levels.
			addRow();
		}
	}

	@Override
	protected Skin<?> createDefaultSkin() {
		return new DynamicRowListSkin<T>(this);
	}

	/**
	 * Method called by the cell factory.
	 * 
	 * @return The cell instance.
	 */
	protected DynamicRowListCell<T> createListCell() {
		return new DynamicRowListCell<>();
	}

	/**
	 * Method that is used by the add button to call the add method.
	 * 
	 * @param regionAddButton The button to press the add button.
	 */
	public void delegateAdd(Region regionAddButton) {

	}

	private ListChangeListener<? super T> getListenerItemChange() {
		if (mlistenerItemChange == null) {
			mlistenerItemChange = new ListChangeListener<T>() {

				@Override
				public void onChanged(javafx.collections.ListChangeListener.Change<? extends T> c) {
					// One change can hold several sub-changes; each needs its row listeners
					// attached or detached.
					while (c.next()) {
						// item added
						if (!c.getAddedSubList().isEmpty()) {
							itemsAdded(c.getAddedSubList());
						}

						// item removed
						if (!c.getRemoved().isEmpty()) {
							itemsRemoved(c.getRemoved());
						}
					}

					// check the bounds if not handled externally
					checkBounds();
					updateLatestChange();
				}

			};
		}
		return mlistenerItemChange;
	}

	// request layout
	private ChangeListener<? super Number> getListenerRequestLayout() {
		if (mlistenerRequestLayout == null) {
			mlistenerRequestLayout = new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					// Deferred because the layout may be in progress when a row reports its
					// change.
					Platform.runLater(() -> {
						requestLayout();
					});
				}

			};
		}
		return mlistenerRequestLayout;
	}

	// update
	private ChangeListener<? super Number> getListenerUpdate() {
		if (mlistenerUpdate == null) {
			mlistenerUpdate = new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					updateLatestChange();
				}

			};
		}
		return mlistenerUpdate;
	}

	protected void initRowCell(DynamicRowListCell<T> cell) {
	}

	/**
	 * Inserts a new item at the specified index.
	 * 
	 * @param iIndex The index to insert a new item.
	 * @return The newly created item at the index.
	 */
	public T insertRow(int iIndex) {
		// create a new cell
		T row = getCellFactory().call(this).getItem();
		// The add fires the item listener, which may then apply the min and max bounds.
		getItems().add(iIndex, row);
		return row;
	}

	public boolean isAddDelegate() {
		return false;
	}

	/**
	 * Method that gets fired items have been added.
	 * 
	 * @param lstData The data that has been added.
	 */
	protected void itemsAdded(List<? extends T> lstData) {
		for (T data : lstData) {
			// The same listener instances are shared by all rows, so itemsRemoved() can detach
			// them by identity.
			data.latestChangeTimeProperty().addListener(getListenerRequestLayout());
			data.latestChangeTimeProperty().addListener(getListenerUpdate());
		}
	}

	/**
	 * Method that gets fired items have been removed.
	 * 
	 * @param lstData The data that has been removed.
	 */
	protected void itemsRemoved(List<? extends T> lstData) {
		for (T data : lstData) {
			data.latestChangeTimeProperty().removeListener(getListenerRequestLayout());
			data.latestChangeTimeProperty().removeListener(getListenerUpdate());
		}
	}

	public LongProperty latestChangeTimeProperty() {
		if (mpropLatestChange == null) {
			// Starts at the creation time, so listeners see a change only on later updates.
			mpropLatestChange = new SimpleLongProperty(this, "Latest change time", System.currentTimeMillis());
			mpropLatestChange.addListener((observable, oldValue, newValue) -> {
				Platform.runLater(() -> requestLayout());
			});
		}
		return mpropLatestChange;
	}

	/**
	 * The property for the preferred maxmum row count value.
	 * 
	 * @return The maximum row count.
	 */
	public IntegerProperty maxRowCountProperty() {
		if (mpropMaxRowCount == null) {
			// Defaults to no limit.
			mpropMaxRowCount = new SimpleIntegerProperty(this, "Max row count", Integer.MAX_VALUE);
			mpropMaxRowCount.addListener((observable, oldValue, newValue) -> {
				checkBounds();
			});
		}
		return mpropMaxRowCount;
	}

	/**
	 * The property for the preferred minmum row count value.
	 * 
	 * @return The minimum row count.
	 */
	public IntegerProperty minRowCountProperty() {
		if (mpropMinRowCount == null) {
			// Defaults to no minimum.
			mpropMinRowCount = new SimpleIntegerProperty(this, "Min row count", 0);
			mpropMinRowCount.addListener((observable, oldValue, newValue) -> {
				checkBounds();
			});
		}
		return mpropMinRowCount;
	}

	/**
	 * Refresh the list.
	 */
	public void refresh() {
		getProperties().put("listRecreateKey", Boolean.TRUE);
	}

	/**
	 * Removes a row/item of an index.
	 * 
	 * @param iIndex The index to remove the row/item.
	 */
	public void removeRow(int iIndex) {
		if (iIndex >= 0 && iIndex < getItems().size()) {
			// Indexes out of range are ignored rather than thrown.
			T row = getItems().remove(iIndex);
			if (row != null) {
				// indicates that the row is no longer attached to the view.
				row.setIndex(-1);
			}
		}
	}

	/**
	 * Property for the row factory that creates rows in the list.
	 * 
	 * @return The callback.
	 */
	public final ObjectProperty<Callback<DynamicRowList<T>, T>> rowFactoryProperty() {
		if (rowFactory == null) {
			rowFactory = new SimpleObjectProperty<>(this, "rowFactory");
		}
		return rowFactory;
	}

	/**
	 * Sets the maximum row count.
	 * 
	 * @param iCount The new row count.
	 */
	public void setMaxRowCount(int iCount) {
		// lower the minimum if it exceeds the new maximum
		if (minRowCountProperty().get() > iCount) {
			mfDoNotCheckBounds = true;
			// Without the flag, lowering the minimum would apply checkBounds() against the old
			// maximum before it is set.
			setMinRowCount(iCount);
			mfDoNotCheckBounds = false;
		}

		// set the max row count
		maxRowCountProperty().set(iCount);
	}

	/**
	 * Sets the minimum row count.
	 * 
	 * @param iCount The new minimum row count.
	 */
	public void setMinRowCount(int iCount) {
		// raise the maximum if it is below the new minimum
		if (maxRowCountProperty().get() < iCount) {
			mfDoNotCheckBounds = true;
			// Without the flag, raising the maximum would trigger checkBounds() before the new
			// minimum is set.
			setMaxRowCount(iCount);
			mfDoNotCheckBounds = false;
		}

		// set the min row count
		minRowCountProperty().set(iCount);
	}

	/**
	 * Sets the row count. All additional entries get deleted. If the listed is limited by the minimum or maximum property, it is impossible to exceed
	 * the entries.
	 * 
	 * @param iRow The new row count.
	 */
	public void setRowCount(int iRow) {
		// keep the target within the minimum and maximum row count
		iRow = Math.max(minRowCountProperty().get(), Math.min(maxRowCountProperty().get(), iRow));

		// add rows
		while (getItems().size() < iRow) {
			// Each add or remove fires the item listener, so the min and max bounds are applied
			// during the loop; the loop conditions still end because each step moves the size
			// toward the target.
			addRow();
		}

		// remove rows
		while (getItems().size() > iRow) {
			removeRow(getItems().size() - 1);
		}
	}

	/**
	 * Updates the latest change to now.
	 */
	public void updateLatestChange() {
		// set the new latest value
		latestChangeTimeProperty().set(System.currentTimeMillis());

		// added for listener on change
		latestChangeTimeProperty().get();
	}

}
