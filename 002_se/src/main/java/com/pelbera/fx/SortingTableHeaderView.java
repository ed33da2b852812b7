/*
 * Shows only the column headers of a wrapped table and turns clicks on them into a list of sort
 * entries. The constructor installs the table through tableViewProperty, whose listener makes it
 * the pane's only child, routes its sort events to sortUpdate and watches its skin. Columns added
 * by addSortingColumn split the inner width evenly. sortUpdate rebuilds getSortData from the
 * table's sort order and pulses sortingUpdatedProperty. Once a skin exists, the pane's preferred
 * height follows the header row's height.
 */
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
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.StackPane;

public class SortingTableHeaderView<T> extends StackPane {

    /**
     * Created lazily by tableViewProperty, so the change listener is attached before the first
     * table is set.
     */
    private ObjectProperty<HeaderOnlyTableView<T>> mpropTable;

    private InvalidationListener mlistenerTableSkin;

    private ObservableList<TableSortData> mlstSort;

    /**
     * Pulsed true then false by sortUpdate after every sort, so it rests at false.
     */
    private BooleanProperty mpropSortingUpdated;

    public SortingTableHeaderView() {
        super();

        this.getStyleClass().addAll("sorting-table-header");

        // Setting the table fires the listener in tableViewProperty, which adds it as a child and
        // wires the sort and skin callbacks; before this line getTableView returns null.
        this.tableViewProperty().set(new HeaderOnlyTableView<T>());
    }

    public void addSortingColumn(String strColTitle, String strSortUID) {
        TableColumn<T, ?> col = new TableColumn<T, Object>(strColTitle);
        // The sort UID travels as user data and is read back by sortUpdate.
        col.setUserData(strSortUID);

        // Auto column size
        col.prefWidthProperty().bind(
                Bindings.createDoubleBinding(
                        () -> {
                            // Inner width divided by column count, e.g. width 300, insets 10 left
                            // and right, 4 columns gives (300 - 20) / 4 = 70. Because the columns
                            // list is a dependency, adding a column recomputes every column's
                            // share.
                            return (this.getWidth() - (this.getInsets().getLeft() + this.getInsets().getRight()))
                                    / this.getTableView().getColumns().size();
                        }
                        , this.widthProperty(), this.insetsProperty(), this.getTableView().getColumns()
                )
        );
        // Tying max width to pref width and disabling resizing keeps each column at its computed
        // share.
        col.maxWidthProperty().bind(col.prefWidthProperty());
        col.setResizable(false);

        this.getTableView().getColumns().add(col);
    }

    public ObservableList<TableSortData> getSortData() {

        if (mlstSort == null)
            mlstSort = FXCollections.observableArrayList();

        return mlstSort;
    }

    /**
     * getSkin is null until the table is skinned, so this only works after that; tableHeaderUpdate
     * checks for the skin first.
     */
    public TableHeaderRow getTableHeaderRow() {
        return ((TableViewSkinBase) this.getTableView().getSkin()).getTableHeaderRow();
    }

    public HeaderOnlyTableView<T> getTableView() {
        return tableViewProperty().get();
    }

    private ObjectProperty<HeaderOnlyTableView<T>> tableViewProperty() {
        if (mpropTable == null) {
            mpropTable = new SimpleObjectProperty<HeaderOnlyTableView<T>>(this, "Table view");
            // Detaches the skin listener from the old table and replaces the pane's children with
            // the new one. The same cached listener instance is used for adding and removing, so
            // removal finds it.
            mpropTable.addListener((observable, oldValue, newValue) -> {
                if (oldValue != null)
                    oldValue.skinProperty().removeListener(
                            this.getListenerTableSkin());

                this.getChildren().clear();

                if (newValue != null) {
                    this.getChildren().add(newValue);
                    newValue.setOnSort(evt -> this.sortUpdate());
                    newValue.skinProperty().addListener(
                            this.getListenerTableSkin());
                }

                this.tableHeaderUpdate();
            });
        }

        return mpropTable;
    }

    private InvalidationListener getListenerTableSkin() {
        if (mlistenerTableSkin == null) {
            mlistenerTableSkin = new InvalidationListener() {
                @Override
                public void invalidated(Observable observable) {
                    SortingTableHeaderView.this.tableHeaderUpdate();
                }
            };
        }

        return mlistenerTableSkin;
    }

    /**
     * Copies the sort order in order, one entry per sorted column. A column without user data
     * yields the string "null" through the concatenation.
     */
    private void sortUpdate() {
        List<TableSortData> lstNewSort = new ArrayList<TableSortData>();

        for (TableColumn<T, ?> col : this.getTableView().getSortOrder()) {
            lstNewSort.add(new TableSortData(col.getUserData() + "", col
                    .getSortType()));
        }

        // Clearing and then adding fires two list changes, so an observer can briefly see an empty
        // list.
        this.getSortData().clear();
        this.getSortData().addAll(lstNewSort);

        // Setting true then false fires listeners on every sort, even for repeated sorts, because
        // the value always returns to false.
        sortingUpdatedProperty().set(true);
        sortingUpdatedProperty().set(false);
    }

    public BooleanProperty sortingUpdatedProperty() {
        if (mpropSortingUpdated == null)
            mpropSortingUpdated = new SimpleBooleanProperty(this, "Sorting updated", false);

        return mpropSortingUpdated;
    }

    private void tableHeaderUpdate() {
        // Skips until a skin exists; the skin listener calls again once it does.
        if (this.getTableView().getSkin() == null)
            return;

        // Rebinding replaces any earlier binding, so repeated calls for new skins don't stack.
        this.prefHeightProperty()
                .bind(Bindings.createDoubleBinding(
                        () -> {
                            return this.getTableHeaderRow().getHeight();
                        }, this.getTableHeaderRow().heightProperty()));
    }
}
