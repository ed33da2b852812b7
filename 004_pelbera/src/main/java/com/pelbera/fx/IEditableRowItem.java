package com.pelbera.fx;

import javafx.beans.property.BooleanProperty;

/**
 * Row item that can be edited in place.
 */
public interface IEditableRowItem extends IRowItem {
    /**
     * Commit edit, if changes have to be committed.
     * 
     * @return {@link IEditableRowItem}
     */
    public IEditableRowItem commitEdit();

    /**
     * Bound by the cell to its own editing state, so it must not be bound elsewhere.
     */
    public BooleanProperty editingProperty();
}
