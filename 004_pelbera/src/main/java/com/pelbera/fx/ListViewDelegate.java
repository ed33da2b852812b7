/*
 * Declares one operation, which receives the list cell whose row is to be deleted.
 */
package com.pelbera.fx;

import javafx.scene.control.ListCell;

public interface ListViewDelegate<T> {
    public void deleteCell(ListCell<T> cell);
}
