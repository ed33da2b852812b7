package com.pelbera.fx;

import com.pelbera.fx.skin.DynamicRowListCellSkin;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.scene.AccessibleRole;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Skin;

/**
 * List cell whose graphic is bound to its item's display node and that relays each item change
 * time to the cell and its parent list.
 */
public class DynamicRowListCell<T extends IRowItem> extends ListCell<T> {
    /**
     *
     * Construct the DynamicRowListCell. 
     * 
     */
    public DynamicRowListCell() {
        // setAll replaces the inherited "list-cell" class, so only this class styles the cell.
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);
        setAccessibleRole(AccessibleRole.LIST_ITEM);
    }

    /**
     * Create the default {@link Skin}.
     */
    @Override
    protected Skin<?> createDefaultSkin()
        {
        return new DynamicRowListCellSkin<T>(this);
        }

    /**
     * Get the add button present.
     * 
     * @return {@link BooleanProperty}
     */
    public BooleanProperty addButtonPresentProperty() {
        // Created lazily, so cells that never read it allocate no property. Defaults to true.
        if (mpropAddButtonPresent == null) {
            mpropAddButtonPresent = new SimpleBooleanProperty(this, "add button present", true);
        }
        return mpropAddButtonPresent;
    }

    /**
     * Get the delete button present.
     * 
     * @return {@link BooleanProperty}
     */
    public BooleanProperty deleteButtonPresentProperty() {
        if (mpropDeleteButtonPresent == null) {
            mpropDeleteButtonPresent = new SimpleBooleanProperty(this, "delete button present", true);
        }
        return mpropDeleteButtonPresent;
    }

    /**
     * Get the dynamic list view that is the parent of this cell.
     * 
     * @return {@link DynamicRowList}
     */
    public DynamicRowList<T> getDynamicListView() {
        // Unchecked cast: throws ClassCastException if the cell sits in a plain ListView rather
        // than a DynamicRowList.
        return (DynamicRowList<T>)getListView();
    }

    /**
     * One shared listener instance, so removeListener in updateItem finds the same object that
     * addListener registered.
     */
    private InvalidationListener getListenerChange() {
        if (mlistenerChange == null) {
            mlistenerChange = new InvalidationListener() {
                @Override
                public void invalidated(Observable observable) {
                    updateLatestChange();
                }
            };
        }
        return mlistenerChange;
    }

    /**
     * Index changed implementation.
     **/
    protected void indexChangedImpl(int prevIndex, int index) {
        // An editing cell whose index is unchanged keeps its item, so the edit is not reset.
        if (isEditing() == false || (index != prevIndex)) {
            updateItem(prevIndex);
        }
    }

    /**
     * Get if add button present.
     * 
     * @return <code>true</code> if add button present, <code>false</code> if not.
     */
    public boolean isAddButtonPresent() {
        // An empty cell always reports the add button present. Only a filled cell honours the
        // property.
        if (isEmpty() != true && addButtonPresentProperty().get() != true) {
            return false;
        }
        return true;
    }
    
    /**
     * Get if delete button present.
     * 
     * @return <code>true</code> if delete button present, <code>false</code> if not.
     */
    public boolean isDeleteButtonPresent() {
        return deleteButtonPresentProperty().get();
    }

    /**
     * The time of the last change.
     * 
     * @return {@link LongProperty}.
     */
    public LongProperty latestChangeTimeProperty() {
        if (mpropLatestChange == null) {
            // Starts at the creation time, so a new cell already holds a non-zero timestamp.
            mpropLatestChange = new SimpleLongProperty(this, "Latest change time", System.currentTimeMillis());
        }
        return mpropLatestChange;
    }

    /**
     * Update index.
     */
    @Override
    public void updateIndex(int index) {
        int prevIndex = getIndex();
        // The previous index has to be read before super.updateIndex overwrites it.
        super.updateIndex(index);
        indexChangedImpl(prevIndex, index);
    }

    protected void updateItem(int prevIndex) {
        final ListView<T> lv = getListView();
        final List<T> items = lv == null ? null : lv.getItems();
        final int index = getIndex();
        // -1 marks "no items", which together with the null check keeps valid false.
        final int itemCount = items == null ? -1 : items.size();

        final boolean valid = items != null && index >= 0 && index < itemCount;

        final T oldValue = getItem(); // store old here for later comparison
        final boolean wasEmpty = isEmpty();

        if (valid) {
            // check to see if the prev index is the same as the current,
            // if so, we need an update to be safe (in case the prev index
            // was meant to serve the same data, but distinct objects are now
            // residing in that index).
            final T item = items.get(index);

            // isItemChanged is not shown here. When it reports no change for the same index, the
            // update is skipped.
            if (prevIndex == index && isItemChanged(oldValue, item) == false) {
                // Both the previous and current index both had the same
                // item, so we want to skip the updateItem call
                // later in this method.
            }
            else {
                updateItem(item, false);
            }
        }
        else if ((wasEmpty == false && oldValue != null) || firstRun) {
            // We only set this to true when the index is invalid /if/ the
            // item in the cell is not empty.
            updateItem(null, true);
            firstRun = false;
        }
    }

    /**
     * Update the item.
     */
    @Override
    protected void updateItem(T item, boolean bln) {
        // Detach from the outgoing item first, or its later changes would still update this cell.
        if (this.getItem() != null) {
            this.getItem().latestChangeTimeProperty().removeListener(getListenerChange());
        }
        super.updateItem(item, bln);
        // The old binding must be released before setGraphic, because setting a bound property
        // throws.
        graphicProperty().unbind();
        setGraphic(null);
        setText("");
        if (bln == false) {
            // Assumes a non-null item whenever bln is false. A null item here throws
            // NullPointerException.
            graphicProperty().bind(item.displayProperty());
        }
        if (bln == false && item != null) {
            // Writes the cell's index into the item, so the item knows its row.
            item.setIndex(getIndex());
            item.latestChangeTimeProperty().addListener(getListenerChange());
        }
    }
    
    private void updateLatestChange() {
        latestChangeTimeProperty().set(System.currentTimeMillis());
        latestChangeTimeProperty().get();
        if (getDynamicListView() != null) {
            // Passes the change up so the list's own change time follows every cell.
            getDynamicListView().updateLatestChange();
        }
    }

    // -------------------------------
    // private data
    // -------------------------------
    private boolean firstRun = true;
    private static final String DEFAULT_STYLE_CLASS = "dynamic-list-cell";
    private InvalidationListener mlistenerChange;
    private LongProperty mpropLatestChange;
    private BooleanProperty mpropAddButtonPresent;
    private BooleanProperty mpropDeleteButtonPresent;
}
