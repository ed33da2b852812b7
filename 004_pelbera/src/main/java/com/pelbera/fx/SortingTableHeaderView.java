package com.pelbera.fx;

import com.sun.javafx.scene.control.skin.TableHeaderRow;
import com.sun.javafx.scene.control.skin.TableViewSkinBase;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.SortEvent;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;

/**
 * Generate only table header with no data to draw table header and sort data.
 * @param <T> Data type which should be draw in table.
 */
public class SortingTableHeaderView<T> extends StackPane {
    /**
     * @hidden
     */
    private ObjectProperty<HeaderOnlyTableView<T>> mpropTable;

    /**
     * @hidden
     */
    private InvalidationListener mlistenerTableSkin;

    /**
     * @hidden
     */
    private ObservableList<TableSortData> mlstSort;

    /**
     * @hidden
     */
    private BooleanProperty mpropSortingUpdated;

    /**
     * Build sorting table header view.
     */
    public SortingTableHeaderView() {
        // Set default style class
        getStyleClass().addAll("sorting-table-header");

        // Create table view which views only header row
        tableViewProperty().set(new HeaderOnlyTableView<T>());
    }

    /**
     * Add column to table view.
     * @param strColTitle Column title.
     * @param strSortUID Column User data as String.<br>
     * This value should be the same value of {@link javafx.scene.control.TableColumn#getUserData()}.
     */
    public void addSortingColumn(final String strColTitle, final String strSortUID) {
        // Create table column
        TableColumn<T, ?> col = new TableColumn<T, Object>(strColTitle);

        // Set column user data which is corresponding to its sorting data/filter
        col.setUserData(strSortUID);

        // Prepare column size
        col.prefWidthProperty().bind(Bindings.createDoubleBinding(() -> {
            // Width is shared equally between the columns after the insets are removed, for
            // example (400 - 10) / 3 = 130 each. The column list is a dependency, so every column
            // is resized when another one is added.
            return (getWidth() - (getInsets().getLeft() + getInsets().getRight())) / getTableView().getColumns().size();
        }, widthProperty(), insetsProperty(), getTableView().getColumns()));
        // The maximum width is tied to the preferred width and resizing is turned off, so a column
        // cannot grow past its equal share.
        col.maxWidthProperty().bind(col.prefWidthProperty());
        col.setResizable(false);

        // Add new column to table view
        getTableView().getColumns().add(col);
    }

    /**
     * Get current sorting data.
     * @return Current sorting data.
     */
    public ObservableList<TableSortData> getSortData() {
        // Test if list of sorting table has already been created
        if (mlstSort == null)
            // Create sort list because no sorting is already applied on table view
            mlstSort = FXCollections.observableArrayList();
        return mlstSort;
    }

    /**
     * Get current sorting table header view as skin of internal table view.
     * @return Sorting table header view.
     */
    public TableHeaderRow getTableHeaderRow() {
        // This only works once the table has a skin, and that skin must be a TableViewSkinBase,
        // otherwise the cast fails. Before then getSkin returns null and the call throws.
        return ((TableViewSkinBase<?, ?, ?, ?, ?, ?>)getTableView().getSkin()).getTableHeaderRow();
    }

    /**
     * Get only display header internal table view.
     * @return Internal table view which display only header and no data.
     */
    @SuppressWarnings("unchecked")
    public HeaderOnlyTableView<T> getTableView() {
        return (HeaderOnlyTableView<T>)tableViewProperty().get();
    }

    /**
     * Get internal header table view. It display only header and no data.
     * @return Internal header table view.
     */
    private ObjectProperty<HeaderOnlyTableView<T>> tableViewProperty() {
        // Test if property has been created
        if (mpropTable == null) {
            // The listener is created together with the property, so the table set in the
            // constructor already goes through it.
            mpropTable = new SimpleObjectProperty<HeaderOnlyTableView<T>>(this, "Table view");
            mpropTable.addListener((ChangeListener<HeaderOnlyTableView<T>>) (observable, oldValue, newValue) -> {
                HeaderOnlyTableView<T> oldTable = oldValue;
                HeaderOnlyTableView<T> newTable = newValue;

                // Remove old table view
                if (oldTable != null)
                    // Remove listener on table view skin creation
                    oldTable.skinProperty().removeListener(getListenerTableSkin());

                //  Test if new table view has been provided
                getChildren().clear();
                // Children are cleared every time, so the view holds at most the current table.
                if (newTable != null) {
                    // Add new table view
                    getChildren().add(newTable);

                    // Prepare sorting updated
                    newTable.setOnSort((SortEvent<TableView<T>> evt) -> sortUpdate());

                    // Listen change on table view
                    newTable.skinProperty().addListener(getListenerTableSkin());
                }

                // Prepare header sizing
                tableHeaderUpdate();
            });
        }
        return mpropTable;
    }

    /**
     * Listener to build table header update.
     * @return Listener to build table header update.
     */
    private InvalidationListener getListenerTableSkin() {
        // Test if listener has not been created
        if (mlistenerTableSkin == null) {
            // Create table skin listener to prepare header update
            mlistenerTableSkin = new InvalidationListener() {
                @Override
                public void invalidated(Observable observable) {
                    // This runs again when a skin arrives or is replaced, because the header row
                    // only exists after a skin has been set.
                    tableHeaderUpdate();
                }
            };
        }
        return mlistenerTableSkin;
    }

    /**
     * Update table sorting order according to user choice on sorting data.
     */
    private void sortUpdate() {
        List<TableSortData> lstNewSort = new ArrayList<>();
        // Columns follow the table's sort order, so the first entry is the primary sort key. An
        // empty sort order gives an empty list.
        for (TableColumn<T, ?> col : getTableView().getSortOrder())
            lstNewSort.add(new TableSortData("" + col.getUserData(), col.getSortType()));

        // Clear existing sort and reapply current sorting order
        getSortData().clear();
        getSortData().addAll(lstNewSort);

        // Notify application the new sorting order must be applied
        sortingUpdatedProperty().set(true);
        // The value is pulsed from true to false so that each user sort raises a change to true,
        // even when the same sort is made again.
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

    /**
     * Update header size according to its internal table header row.
     */
    private void tableHeaderUpdate() {
        // Update table header size according to internal header row
        prefHeightProperty().bind(Bindings.createDoubleBinding(() -> {
            // Calling this again replaces the earlier binding on the preferred height. With no
            // skin yet, getTableHeaderRow throws, so the first call from the table listener
            // depends on a skin already being present.
            return getTableHeaderRow().getHeight();
        }, getTableHeaderRow().heightProperty()));
    }
}
