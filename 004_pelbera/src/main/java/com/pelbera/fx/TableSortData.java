package com.pelbera.fx;

import javafx.scene.control.TableColumn.SortType;

/**
 * Hold sorting UID and sorting type of a table column.
 */
public class TableSortData {
    /**
     * @hidden
     */
    private String mstrSortID;

    /**
     * @hidden
     */
    private SortType mtype;

    /**
     * Sorting data.
     * @param strSortID Sorting UID.
     * @param type Sorting type.
     */
    public TableSortData(final String strSortID, final SortType type) {
        // Both values are stored as given, and either may be null.
        mstrSortID = strSortID;
        mtype = type;
    }

    /**
     * Get sorting UID.
     * @return Sorting UID.
     */
    public String getSortID() {
        return mstrSortID;
    }

    /**
     * Get sorting type.
     * @return Sorting type.
     */
    public SortType getSortType() {
        return mtype;
    }
}
