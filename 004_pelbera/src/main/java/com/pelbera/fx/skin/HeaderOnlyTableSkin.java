/*
 * Renders only the column header row of a TableView. init clears whatever the base skin added and
 * puts back just the table header row. getItemCount reports zero rows, and edit,
 * resizeColumnToFitContent and updateRowCount do nothing, so no data rows take part. The remaining
 * overrides forward to the skinnable TableView's columns, sort order, focus and selection models
 * and properties, so the inherited header code works against the real table's state.
 */
package com.pelbera.fx.skin;

import com.sun.javafx.scene.control.behavior.TableViewBehavior;
import com.sun.javafx.scene.control.skin.TableViewSkinBase;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ResizeFeaturesBase;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableFocusModel;
import javafx.scene.control.TablePositionBase;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableSelectionModel;
import javafx.scene.control.TableView;
import javafx.util.Callback;

/**
 * Table skin that only shows the header row of a TableView. Subclasses the
 * skin base to reuse its protected members.
 */

public class HeaderOnlyTableSkin<T> extends TableViewSkinBase<T, T, TableView<T>, TableViewBehavior<T>, TableRow<T>, TableColumn<T, ?>> {

	/***************************************************************************
	 * 
	 * Constructors
	 * 
	 **************************************************************************/

	public HeaderOnlyTableSkin(TableView<T> tableView) {
		// The behavior is built for the same TableView and given to the base skin, and init runs
		// once the base constructor returns.
		super(tableView, new TableViewBehavior<T>(tableView));
		init(tableView);
	}

	protected ObjectProperty<Callback<ResizeFeaturesBase, Boolean>> columnResizePolicyProperty() {
		// The raw cast bridges the TableView's resize-policy callback type to the
		// ResizeFeaturesBase form the base declares.
		return (ObjectProperty) getSkinnable().columnResizePolicyProperty();
	}

	@Override
	public TableRow<T> createCell() {
		TableRow<T> cell;
		// Uses the table's row factory when one is set and a plain TableRow otherwise. Either way
		// the row is bound to the table before it is returned.
		if (getSkinnable().getRowFactory() != null) {
			cell = getSkinnable().getRowFactory().call(getSkinnable());
		} else {
			cell = new TableRow<T>();
		}
		cell.updateTableView(getSkinnable());
		return cell;
	}

	@Override
	protected void edit(int index, TableColumn<T, ?> column) {
	}

	protected ObservableList<TableColumn<T, ?>> getColumns() {
		return getSkinnable().getColumns();
	}

	protected TablePositionBase<? extends TableColumn<T, ?>>  getFocusedCell() {
		return (TablePositionBase<? extends TableColumn<T, ?>>) getSkinnable().getFocusModel().getFocusedCell();
	}

	protected TableFocusModel<T, TableColumn<T,?>>  getFocusModel() {
		return getSkinnable().getFocusModel();
	}

	public int getItemCount() {
		// Reports zero rows so that no data rows are produced.
		return 0;
	}

	protected TableSelectionModel<T> getSelectionModel() {
		return getSkinnable().getSelectionModel();
	}

	protected ObservableList<TableColumn<T, ?>> getSortOrder() {
		return getSkinnable().getSortOrder();
	}

	@Override
	protected TableColumn<T, ?> getVisibleLeafColumn(int col) {
		return getSkinnable().getVisibleLeafColumn(col);
	}

	protected ObservableList<? extends TableColumn<T, ?>> getVisibleLeafColumns() {
		return getSkinnable().getVisibleLeafColumns();
	}

	@Override
	protected int getVisibleLeafIndex(TableColumn<T, ?> tc) {
		return getSkinnable().getVisibleLeafIndex(tc);
	}

	@Override
	protected void init(TableView<T> control) {
		// The base init runs first. Its children are then replaced so that the header row is the
		// only child.
		super.init(control);
		//clean just in case
		getChildren().clear();
		getChildren().addAll(new Node[] {getTableHeaderRow() });
	}

	protected ObjectProperty<ObservableList<T>>  itemsProperty() {
		return getSkinnable().itemsProperty();
	}

	protected ObjectProperty<Node> placeholderProperty() {
		return getSkinnable().placeholderProperty();
	}

	@Override protected boolean resizeColumn(TableColumn<T,?> tc, double delta) {
		// Resizing from the header changes the column width on the real table.
		return getSkinnable().resizeColumn(tc, delta);
	}

	/**
	 * Does nothing, because there are no row contents to measure.
	 */
	@Override protected void resizeColumnToFitContent(TableColumn<T,?> tc, int maxRows) {
	}

	protected ObjectProperty<Callback<TableView<T>, TableRow<T>>>  rowFactoryProperty() {
		return getSkinnable().rowFactoryProperty();
	}

	protected BooleanProperty tableMenuButtonVisibleProperty() {
		return getSkinnable().tableMenuButtonVisibleProperty();
	}

	/**
	 * Left empty, since the row count is always zero.
	 */
	protected void updateRowCount() {
				
	}
}
