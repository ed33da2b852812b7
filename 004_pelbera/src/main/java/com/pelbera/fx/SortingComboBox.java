package com.pelbera.fx;

import com.pelbera.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn.SortType;
import javafx.scene.layout.HBox;

/**
 * Combo box to choose a table sorting.<br>
 * Application needs modify on property {@link #sortingUpdatedProperty()} to know when choice of sorting has been modified and can update table view.<br>
 * Hold on key <b><span style="color:red;">ALT</span></b> to choose ascending order otherwise descending order is applied.
 */
public class SortingComboBox extends BComboBox<SortingData> {
    /**
     * @hidden
     */
    private ObservableList<TableSortData> mlstSort;

    /**
     * @hidden
     */
    private BooleanProperty mpropSortingUpdated;

    /**
     * Build a combo box to choose a sorting table.
     */
    public SortingComboBox() {

        /*
         * Update list of sorting table for example when key ALT is pressed to have current item selection in descending or ascending order
         */
        KeyboardUtil.keyALTPressedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            // Update items only while popup is showing
            if (isShowing()) {
                // Create new items in ascending or descending order according to ALT is pressed or not
                List<SortingData> lstNewData = new ArrayList<>();

                // Get new sort type to apply on sorting data
                SortType type = (newValue ? SortType.ASCENDING : SortType.DESCENDING);

                // Create new sorting data
                for (SortingData item : getItems())
                    lstNewData.add(new SortingData(item.getName(), item.getUID(), type));

                // Keep item selected index
                int iSelected = getSelectionModel().getSelectedIndex();

                // Update combobox items and restore selection
                getItems().clear();
                // Items are rebuilt rather than mutated because SortingData is immutable; the new
                // list mirrors the old one in order, so the saved index still points to the same
                // column.
                getItems().addAll(lstNewData);
                // Clearing the list resets the selection, so the saved index is reapplied; an
                // index of -1 leaves nothing selected.
                getSelectionModel().clearAndSelect(iSelected);
            }
        });

        /*
         * Update table view sorting when user chose another sorting data.
         */
        valueProperty().addListener((ChangeListener<SortingData>) (observable, oldValue, newValue) -> sortUpdate(newValue));
    }

    /**
     * Add new column to enable its sorting.
     * @param strColTitle Column title.
     * @param strSortUID Column User data as String.<br>
     * This value should be the same value of {@link javafx.scene.control.TableColumn#getUserData()}.
     */
    public void addSortingColumn(final String strColTitle, final String strSortUID) {
        // Add new sorting data to list of sort
        getItems().add(new SortingData(strColTitle, strSortUID, KeyboardUtil.keyALTPressedProperty().get() ? SortType.ASCENDING : SortType.DESCENDING));
    }

    /**
     * Get current sorting data.
     * @return Current sorting data.
     */
    public ObservableList<TableSortData> getSortData() {
        // Test if list of sorting data has not been created
        if (mlstSort == null)
            // Create sorting list
            mlstSort = FXCollections.observableArrayList();
        return mlstSort;
    }

    /**
     * Update table sorting order according to user choice on sorting data.<br>
     * Property {@link #sortingUpdatedProperty()} must me modified to notify application you must apply the new sorting order because choice of user has been updated.
     * @param data New sorting data to apply.
     */
    private void sortUpdate(final SortingData data) {
        // Selecting null, for example after items are cleared, still empties the sort list and
        // still notifies, so the application can drop its sorting.
        List<TableSortData> lstNewSort = new ArrayList<>();
        getSortData().clear();
        if (data != null) {
            // Register new sorting data
            lstNewSort.add(new TableSortData(data.getUID(), data.getSortingType()));
            getSortData().addAll(lstNewSort);
        }

        // Notify application the new sorting order must be applied
        sortingUpdatedProperty().set(true);
        // Reset straight away so the property is false again before the next sorting choice.
        sortingUpdatedProperty().set(false);
    }

    /**
     * Notify when sorting has been updated.<br>
     * Property is updated only when sorting order is changed by user choice and the property is updated two times :
     * <ul>
     * <li>Update from <i>false</i> to <i>true</i> value to notify application sorting has been updated and table must be updated with new sorting order</li>
     * <li>Update from <i>true</i> to <i>false</i> value to reset internal state ready for next sorting choice</li>
     * </ul>
     * @return Property instance to notify when sorting has been updated by user choice.
     */
    public BooleanProperty sortingUpdatedProperty() {
        // Test if property has been created
        if (mpropSortingUpdated == null)
            mpropSortingUpdated = new SimpleBooleanProperty(this, "Sorting updated", false);
        return mpropSortingUpdated;
    }

    @Override
    protected void updateItemImpl(BListCell<SortingData> cell, SortingData item, boolean empty) {
        // The base cell is filled first, because its label is moved into the HBox below.
        super.updateItemImpl(cell, item, empty);

        // Add up or down arrow to notify sorting order is sorted by ascending or descending
        if (!empty) {
            // Create an empty pane
            HBox hb = new HBox();
            // The label is moved out of the cell and into the box, and the box then becomes the
            // whole graphic of the cell.
            hb.setSpacing(5);

            // Add current title if any
            if (cell.getLabel() != null)
                hb.getChildren().add(cell.getLabel());

            // Add new icon
            hb.getChildren().add(PelberaFXUtil.createIconPane(20, 16, new String[] { (item.getSortingType() == SortType.ASCENDING ? "arrow-up" : "arrow-down") }));

            // Register new cell graphic
            cell.setGraphic(hb);

        }
    }
}
