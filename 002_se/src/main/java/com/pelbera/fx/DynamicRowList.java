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
 * <p>
 * List implementation where cell size and cell creation depend on some
 * mathematical formula. It's rather a ListView than a Control hence the size of
 * the table depends on the number of items. There is no scrolling such that one
 * will have to use DynamicRowList inside a ScrollPane if the list has too many
 * elements.
 * </p>
 * <p>
 * TODO: Mathematical formula needs to be applied. Skinnable does not
 * allow calling {@code getSkin()} from {@code updateChildren} due to
 * recursiveness.
 * </p>
 * <p>
 * TODO: Consider disabling all traversable nodes of cells that are
 * not visible at the moment...
 * </p>
 * 
 *
 * @param <T>
 */
public class DynamicRowList<T extends IRowItem> extends ListView<T> {

	/**
	 * Row bounds: by default, 0 to Integer.MAX_VALUE, meaning no effective limit. The setters keep
	 * min at or below max.
	 */
	private IntegerProperty mpropMinRowCount;
	private IntegerProperty mpropMaxRowCount;
	private LongProperty mpropLatestChange;
	private ObjectProperty<Callback<DynamicRowList<T>, T>> rowFactory;

	private ListChangeListener<? super T> mlistenerItemChange;
	private ChangeListener<? super Number> mlistenerRequestLayout;
	private ChangeListener<? super Number> mlistenerUpdate;

	/**
	 * Suppresses checkBounds while setMinRowCount and setMaxRowCount adjust each other, so rows
	 * are not added or removed against a half-updated pair of bounds.
	 */
	private boolean mfDoNotCheckBounds;

	public DynamicRowList(Callback<DynamicRowList<T>, T> contentFactory) {
		this(contentFactory, FXCollections.observableArrayList());

	}

	/**
	 * Creates a new list with skin {@link DynamicRowListSkin}.
	 * 
	 * @param contentFactory A factory callback for creating a row.
	 * @param items          Underlying observable list where all items are stored
	 *                       in.
	 */
	public DynamicRowList(Callback<DynamicRowList<T>, T> contentFactory, ObservableList<T> items) {
		rowFactoryProperty().set(contentFactory);
		getStyleClass().setAll("dynamic-list");
		setAccessibleRole(AccessibleRole.LIST_VIEW);
		setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

		// Each cell is created together with a fresh row item from the row factory. insertRow
		// relies on this to create new rows, so the row factory must be set before any row is
		// added.
		setCellFactory(view -> {
			final DynamicRowListCell<T> cell = createListCell();
			initRowCell(cell);
			cell.updateListView(this);
			cell.setItem(rowFactoryProperty().get().call(this));
			return cell;
		});

		setItems(items);

		items.addListener(getListenerItemChange());
		// Moves the item listener and the per-item timestamp listeners from the old list to the
		// new one when the items list is replaced.
		itemsProperty().addListener((observable, oldValue, newValue) -> {
			if (oldValue != null) {
				oldValue.removeListener(getListenerItemChange());
				if (!oldValue.isEmpty())
					itemsRemoved(oldValue);
			}
			if (newValue != null) {
				newValue.addListener(getListenerItemChange());
				if (!newValue.isEmpty())
					itemsAdded(newValue);
			}
		});
		// Items already present in the initial list never produce a change event, so their
		// listeners are registered here.
		if (!getItems().isEmpty())
			itemsAdded(getItems());

		/*
		 * Focus all but entire node.
		 */
		setFocusTraversable(false);
	}

	/**
	 * Creates a row with no data, but is used for adding a new record.
	 */
	protected void addEmptyRow() {

	}

	/**
	 * Creates
	 * 
	 * @return The new instance provided by {@link #rowFactoryProperty()}. Always
	 *         added as last row.
	 */
	public T addRow() {
		return insertRow(getItems().size());
	}

	/**
	 * Trims rows from the end until the maximum is met, then appends rows until the minimum is
	 * met. Each add or remove fires the item listener, which calls checkBounds again, so the loops
	 * may re-enter.
	 */
	private void checkBounds() {
		if (mfDoNotCheckBounds)
			return;
		while (maxRowCountProperty().get() < getItems().size()) {
			removeRow(getItems().size() - 1);
		}
		while (minRowCountProperty().get() > getItems().size()) {
			addRow();
		}
	}

	@Override
	protected Skin<?> createDefaultSkin() {
		return new DynamicRowListSkin<>(this);
	}

	/**
	 * Creates a cell
	 * 
	 * @return A new but empty cell.
	 */
	protected DynamicRowListCell<T> createListCell() {
		return new DynamicRowListCell<>();
	}

	/**
	 * Adding a row might happen using a button. We pass a delegate for changing its
	 * behaviour. The Button needs to be clicked whenever a new line is added.
	 * 
	 * @param regionAddButton
	 */
	public void delegateAdd(Region regionAddButton) {
	}

	private ListChangeListener<? super T> getListenerItemChange() {
		if (mlistenerItemChange == null) {
			mlistenerItemChange = new ListChangeListener<>() {

				@Override
				public void onChanged(Change<? extends T> c) {
					// A single change can contain several add or remove runs, so all of them are
					// processed before the bounds are enforced once.
					while (c.next()) {
						if (!c.getAddedSubList().isEmpty()) 
							itemsAdded(c.getAddedSubList());
						if (!c.getRemoved().isEmpty()) 
							itemsRemoved(c.getRemoved());
					}
					checkBounds();
					updateLatestChange();
				}
			};
		}
		return mlistenerItemChange;
	}

	private ChangeListener<? super Number> getListenerRequestLayout() {
		if (mlistenerRequestLayout == null) {
			mlistenerRequestLayout = new ChangeListener<>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					// The layout is deferred to the FX thread, because the item timestamps may
					// change during a layout pass or from another thread.
					Platform.runLater(() -> requestLayout());
				}
			};
		}
		return mlistenerRequestLayout;
	}

	private ChangeListener<? super Number> getListenerUpdate() {
		if (mlistenerUpdate == null) {
			mlistenerUpdate = new ChangeListener<>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					updateLatestChange();
				}
			};
		}
		return mlistenerUpdate;
	}

	/**
	 * Additional initialization inside the cell.
	 * 
	 * @param cell Cell to modify.
	 */
	protected void initRowCell(DynamicRowListCell<T> cell) {
	}

	public T insertRow(int iIndex) {
		// A whole cell is built just to obtain a new row item from the row factory. The cell
		// itself is discarded.
		final T row = getCellFactory().call(this).getItem();
		getItems().add(iIndex, row);
		return row;
	}

	/**
	 * The "add" button in the table might be disabled, if there is a row that is
	 * just clicked.
	 * 
	 * @return Default value is false.
	 */
	public boolean isAddDelegate() {
		return false;
	}

	protected void itemsAdded(List<? extends T> lstData) {
		for (T data : lstData) {
			// Each item gets the same two shared listeners, so itemsRemoved can detach them by
			// identity.
			data.latestChangeTimeProperty().addListener(getListenerRequestLayout());
			data.latestChangeTimeProperty().addListener(getListenerUpdate());
		}
	}

	protected void itemsRemoved(List<? extends T> lstData) {
		for (T data : lstData) {
			data.latestChangeTimeProperty().removeListener(getListenerRequestLayout());
			data.latestChangeTimeProperty().removeListener(getListenerUpdate());
		}
	}

	/**
	 * <p>
	 * This time is modified each time a child sends a change notification as well
	 * as in case of any additional or removal of an item of the internal lists.
	 * </p>
	 * <p>
	 * A listener should use update table rows or columns if there was a change in
	 * report columns, layout or data from observable report data.
	 * </p>
	 * 
	 * @propertyType {@link LongProperty}
	 * @propertyDescription Properties will call this property whenever the internal
	 *                      data has changed. A listener might update tables or
	 *                      depending listeners of it.
	 * @defaultValue "Latest change time"
	 * 
	 * @return Current time when any update had happened.
	 */
	public LongProperty latestChangeTimeProperty() {
		if (mpropLatestChange == null) {
			mpropLatestChange = new SimpleLongProperty(this, "Latest change time", System.currentTimeMillis());
			// Every timestamp change schedules a relayout, because row sizes depend on the item
			// contents.
			mpropLatestChange.addListener((observable, oldValue, newValue) -> javafx.application.Platform.runLater(() -> {
				requestLayout();
			}));
		}
		return mpropLatestChange;
	}

	/**
	 * Property of type {@link Integer}. <br>
	 * Setter: {@link #setMaxRowCount} <br>
	 * 
	 * @propertyType {@link IntegerProperty}
	 * @propertyDescription Maximum number of rows
	 * @defaultValue "Max row count"
	 * 
	 * @return {@link IntegerProperty}
	 */
	public IntegerProperty maxRowCountProperty() {
		if (mpropMaxRowCount == null) {
			mpropMaxRowCount = new SimpleIntegerProperty(this, "Max row count", Integer.MAX_VALUE);
			mpropMaxRowCount.addListener((observable, oldValue, newValue) -> checkBounds());
		}
		return mpropMaxRowCount;
	}

	/**
	 * Property of type {@link Integer}. <br>
	 * Setter: {@link #setMinRowCount} <br>
	 * 
	 * @propertyType {@link IntegerProperty}
	 * @propertyDescription Minimum number of rows
	 * @defaultValue "Min row count"
	 * 
	 * @return {@link IntegerProperty}
	 */
	public IntegerProperty minRowCountProperty() {
		if (mpropMinRowCount == null) {
			mpropMinRowCount = new SimpleIntegerProperty(this, "Min row count", 0);
			mpropMinRowCount.addListener((observable, oldValue, newValue) -> checkBounds());
		}
		return mpropMinRowCount;
	}

	/**
	 * Forces the list to create new instances of the cell. This is required if
	 * header changes or the number of rows has changed etc.
	 */
	public void refresh() {
		getProperties().put("listRecreateKey", Boolean.TRUE);
	}

	/**
	 * Removes a row from the list.
	 * 
	 * @param iIndex Index of the row.
	 */
	public void removeRow(int iIndex) {
		if (iIndex >= 0 && iIndex < getItems().size()) {
			final T row = getItems().remove(iIndex);
			// The index is reset to -1 to mark the row as detached from any position.
			if (row != null)
				row.setIndex(-1);
		}
	}

	/**
	 * <p>
	 * This property is used in order to produce the content of the rows. It will be
	 * called using the listView and returns a content similar to a child pane of a
	 * cell.
	 * </p>
	 * <p>
	 * The index of a particular item will be modified such that it will have the
	 * value of the index of the row.
	 * </p>
	 * 
	 * @return
	 */
	public final ObjectProperty<Callback<DynamicRowList<T>, T>> rowFactoryProperty() {
		if (rowFactory == null) {
			rowFactory = new SimpleObjectProperty<>(this, "rowFactory");
		}
		return rowFactory;
	}

	/**
	 * @param iCount New maximum row count. Minimum will be adapted if smaller value.
	 */
	public void setMaxRowCount(int iCount) {
		// When the maximum drops below the minimum, the minimum is lowered first without bounds
		// checking. The following set of the maximum then trims rows once. For example, with min 5
		// and max 10, calling setMaxRowCount(3) sets min to 3, then max to 3.
		if (minRowCountProperty().get() > iCount) {
			mfDoNotCheckBounds = true;
			setMinRowCount(iCount);
			mfDoNotCheckBounds = false;
		}
		maxRowCountProperty().set(iCount);
	}

	/**
	 * @param iCount New minimum row count. Maximum will be adapted if smaller value.
	 */
	public void setMinRowCount(int iCount) {
		// This mirrors setMaxRowCount. When the minimum is raised above the maximum, the maximum
		// is raised first without checking, then the minimum is set and rows are added.
		if (maxRowCountProperty().get() < iCount) {
			mfDoNotCheckBounds = true;
			setMaxRowCount(iCount);
			mfDoNotCheckBounds = false;
		}
		minRowCountProperty().set(iCount);
	}

	/**
	 * @param iRow New number of rows. This will not be checked against minimum or
	 *             maximum row count. In fact, changing the number of rows here might
	 *             violate the min/max row count.
	 */
	public void setRowCount(int iRow) {
		// Item changes here still trigger checkBounds through the item listener, which would undo
		// any step past min or max, so the requested count is kept within them.
		iRow = Math.max(minRowCountProperty().get(), Math.min(maxRowCountProperty().get(), iRow));
		while (getItems().size() < iRow)
			addRow();
		while (getItems().size() > iRow)
			removeRow(getItems().size() - 1);
	}

	/**
	 * This API should be called if the internals have changed. Only needs to be
	 * called if there is no fire event which is the case if internal hierarchy have
	 * changed.
	 */
	public void updateLatestChange() {
		// Two changes within the same millisecond produce an equal value, so no change event fires
		// for the second one.
		latestChangeTimeProperty().set(System.currentTimeMillis());
		latestChangeTimeProperty().get();
	}
}
