/*
 * Connects DynamicRowListCell to the generic cell behavior base by returning the cell's own
 * DynamicRowList as its container. Focus and selection models are given as null.
 */
package com.pelbera.fx.behavior;

import com.pelbera.fx.DynamicRowList;
import com.pelbera.fx.DynamicRowListCell;
import com.pelbera.fx.IRowItem;
import com.sun.javafx.scene.control.behavior.CellBehaviorBase;


import javafx.scene.control.FocusModel;
import javafx.scene.control.MultipleSelectionModel;

public class DynamicRowListCellBehavior<T extends IRowItem> extends CellBehaviorBase<DynamicRowListCell<T>> {
    public DynamicRowListCellBehavior(DynamicRowListCell<T> control) {
        super(control);
    }

    /**
     * Left empty, so edit requests coming through this behavior change nothing.
     */
    @Override
    protected void edit(DynamicRowListCell<T> cell) {
    }

    @Override
    protected DynamicRowList<T> getCellContainer() {
        return getNode().getDynamicListView();
    }

    protected FocusModel<T> getFocusModel() {
        return null;
    }

    protected MultipleSelectionModel<T> getSelectionModel() {
        return null;
    }
}
