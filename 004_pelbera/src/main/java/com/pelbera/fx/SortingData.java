package com.pelbera.fx;

import javafx.scene.control.TableColumn.SortType;

/**
 * Sorting data to add to combobox.
 */
public class SortingData {
    /**
     * @hidden
     */
    private String mstrName;

    /**
     * @hidden
     */
    private String mstrUID;

    /**
     * @hidden
     */
    private SortType mtype;

    /**
     * Create new sorting data instance.
     * @param strName Sorting name displayed in combo box.
     * @param strUID Sorting UID as String.<br>
     *               This value should be the same value of {@link javafx.scene.control.TableColumn#getUserData()}.
     * @param type Sorting type.
     */
    public SortingData(final String strName, final String strUID, final SortType type) {
        // Values are fixed at construction; changing the sort type means creating a new instance,
        // which is what the combo box does when ALT changes.
        this.mstrName = strName;
        this.mstrUID = strUID;
        this.mtype = type;
    }

    /**
     * Get sorting name displayed in combobox.
     * @return Sorting name.
     */
    public String getName() {
        return mstrName;
    }

    /**
     * Get sorting type on this sorting data.
     * @return Sorting type.
     */
    public SortType getSortingType() {
        return mtype;
    }

    /**
     * Get sorting UID which defined column user data.
     * @return Sorting UID.
     */
    public String getUID() {
        return mstrUID;
    }

    @Override
    public String toString() {
        // The combo box shows toString, so the display text is the name and may be null when no
        // name was given.
        return getName();
    }
}
