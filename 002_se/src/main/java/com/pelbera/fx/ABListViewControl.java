/*
 * A horizontal pane that pairs an editable list, with add, duplicate and delete buttons below it,
 * with an optional editor pane on its right. Subclasses supply the cell factory, new and
 * duplicated items, the deletion rule and the editor. Each part is built lazily by its getter. The
 * constructor calls several of those abstract methods, so they run before any subclass field
 * initializer. Each selection change goes through showItem, which hands the item to the editor and
 * disables the editor while nothing is selected.
 */
package com.pelbera.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.Background;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

public abstract class ABListViewControl<T> extends HBox {

	private BorderPane mpnlListContainer;

	private ListView<T> mlst;
	private ToolBar mToolbarList;
	private Button mbtnAdd;
	private Button mbtnDuplicate;
	private Button mbtnDelete;
	private ListItemViewer<T> mpnlSetup;
	/**
	 * Created on first request. It mirrors the list selection in both directions.
	 */
	private ObjectProperty<T> mobjSelected;

	public ABListViewControl() {
		super();

		setMaxWidth(Double.MAX_VALUE);
		setMaxHeight(Double.MAX_VALUE);

		// Building the list container also creates the ListView, so createCellFactory is called
		// here.
		getChildren().add(getPaneListContainer());
		// A null editor means the control is list-only. Because mpnlSetup then stays null, each
		// later getPaneSetup call asks createPaneSetup again.
		if (getPaneSetup() != null) {
			getChildren().add((Node) getPaneSetup());
		}

		// Disables the editor until something is selected.
		showItem(null);
		getSelectionModel().selectedItemProperty().addListener(
				new ChangeListener<T>() {

					@Override
					public void changed(
							ObservableValue<? extends T> observable, T oldValue,
							T newValue) {
						showItem(newValue);
					}
				});

		// The toolbar order matches the style classes first, middle and last given to the three
		// buttons.
		getListToolbar().getItems().add(getButtonAdd());
		getListToolbar().getItems().add(getButtonDuplicate());
		getListToolbar().getItems().add(getButtonDelete());
	}

	protected abstract boolean canDelete(T item);

	protected abstract Callback<ListView<T>, ListCell<T>> createCellFactory();

	protected abstract T createNewItem();

	protected abstract ListItemViewer<T> createPaneSetup();

	protected abstract T duplicateItem(T item);

	protected Button getButtonAdd() {
		if (mbtnAdd == null) {
			mbtnAdd = new Button();
			mbtnAdd.setGraphic(PelberaFXUtil.createCircleIconPane(16,
					new String[] { "add" }));
			mbtnAdd.getStyleClass().addAll("first");
			// A null from createNewItem cancels the add. Otherwise the item is appended and
			// selected, and the selection listener shows it in the editor.
			mbtnAdd.setOnAction(evt -> {
				T item = createNewItem();
				if (item != null) {
					getList().getItems().add(item);
					getList().getSelectionModel().select(item);
				}
			});
		}
		return mbtnAdd;
	}

	protected Button getButtonDelete() {
		if (mbtnDelete == null) {
			mbtnDelete = new Button();
			mbtnDelete.setGraphic(PelberaFXUtil.createCircleIconPane(16,
					new String[] { "delete" }));
			mbtnDelete.getStyleClass().addAll("last");
			// The binding is recomputed only when the selected index changes. canDelete is
			// therefore asked about an item at the moment it becomes selected.
			mbtnDelete.disableProperty().bind(
					Bindings.createBooleanBinding(
							() -> getSelectionModel().getSelectedIndex() < 0
									|| !canDelete(getSelectionModel()
											.getSelectedItem()),
							getSelectionModel().selectedIndexProperty()));
			// Deletable items are collected first so the selection list is not altered while it is
			// being iterated. Selected items that canDelete rejects stay in the list.
			mbtnDelete.setOnAction(evt -> {
				List<T> lstItem = new ArrayList<>();
				T item = null;
				for (T itemOrig : getSelectionModel().getSelectedItems()) {
					item = canDelete(itemOrig) ? itemOrig : null;
					if (item != null) {
						lstItem.add(item);
					}
				}
				getList().getItems().removeAll(lstItem);
			});
		}
		return mbtnDelete;
	}

	protected Button getButtonDuplicate() {
		if (mbtnDuplicate == null) {
			mbtnDuplicate = new Button();
			mbtnDuplicate.setGraphic(PelberaFXUtil.createCircleIconPane(16,
					new String[] { "duplicate" }));
			mbtnDuplicate.getStyleClass().addAll("middle");
			mbtnDuplicate.disableProperty().bind(
					Bindings.createBooleanBinding(
							() -> getSelectionModel().getSelectedIndex() < 0,
							getSelectionModel().selectedIndexProperty()));
			// Copies of every selected item go to the end of the list, and null results are
			// skipped. The first copy is then selected so that it opens in the editor.
			mbtnDuplicate.setOnAction(evt -> {
				List<T> lstItem = new ArrayList<>();
				T item = null;
				for (T itemOrig : getSelectionModel().getSelectedItems()) {
					item = duplicateItem(itemOrig);
					if (item != null) {
						lstItem.add(item);
					}
				}
				getList().getItems().addAll(lstItem);
				if (!lstItem.isEmpty()) {
					getList().getSelectionModel().select(lstItem.get(0));
				}
			});
		}
		return mbtnDuplicate;
	}

	/**
	 * The ListView's own item list, so changes show up in the list at once.
	 */
	public ObservableList<T> getItems() {
		return getList().getItems();
	}

	public ListView<T> getList() {
		if (mlst == null) {
			mlst = new ListView<T>();
			// The cell factory is fetched once, when the ListView is first built.
			mlst.setCellFactory(createCellFactory());
		}
		return mlst;
	}

	protected ToolBar getListToolbar() {
		if (mToolbarList == null) {
			mToolbarList = new ToolBar();
			mToolbarList.getStyleClass().addAll("button-toolbar");
			// Transparent and unpadded, so the toolbar sits flush under the list.
			mToolbarList.setBackground(Background.EMPTY);
			mToolbarList.setPadding(new Insets(0, 0, 0, 0));

		}
		return mToolbarList;
	}

	protected BorderPane getPaneListContainer() {
		if (mpnlListContainer == null) {
			mpnlListContainer = new BorderPane();
			mpnlListContainer.setCenter(getList());
			mpnlListContainer.setBottom(getListToolbar());
		}
		return mpnlListContainer;
	}

	protected ListItemViewer<T> getPaneSetup() {
		if (mpnlSetup == null) {
			mpnlSetup = createPaneSetup();
		}
		return mpnlSetup;
	}

	public MultipleSelectionModel<T> getSelectionModel() {
		return getList().getSelectionModel();
	}

	/**
	 * The two listeners feed each other, but the loop stops. The property ignores a set to the
	 * value it already holds, and the selection model reports no change on reselecting the same
	 * item. Binding this property would make the listener's set call fail.
	 */
	public ObjectProperty<T> selectedItemProperty() {
		if (mobjSelected == null) {
			mobjSelected = new SimpleObjectProperty<T>(this, "selected");
			getSelectionModel().selectedItemProperty().addListener(
					new ChangeListener<T>() {

						@Override
						public void changed(
								ObservableValue<? extends T> observable,
								T oldValue, T newValue) {
							selectedItemProperty().set(newValue);
						}
					});
			mobjSelected.addListener(new ChangeListener<T>() {

				@Override
				public void changed(ObservableValue<? extends T> observable,
						T oldValue, T newValue) {
					getSelectionModel().select(newValue);
				}
			});
		}
		return mobjSelected;
	}

	/**
	 * getPaneSetup must return a Node, or the cast fails. A null item clears and disables the
	 * editor.
	 */
	public void showItem(T item) {
		if (getPaneSetup() != null) {
			getPaneSetup().showItem(item);
			((Node) getPaneSetup()).setDisable(item == null);
		}
	}
}
