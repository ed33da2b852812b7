package com.pelbera.fx;

/**
 * Interface for providing a viewer for a list item.
 */
public interface ListItemViewer<T> {
    /**
     * Show the item.
     * 
     * @param value The item.
     */
    public void showItem(T value);
}
