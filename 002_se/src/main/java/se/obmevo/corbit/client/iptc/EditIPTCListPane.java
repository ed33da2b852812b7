/*
 * Keeps an editable list of IPTC insert entries in the list view's own items, with no source list
 * given to the base class. Each entry opens in an EditIPTCSetupPane that holds this pane as its
 * parent. Saving there calls saveEdit, which updates a matching entry in place or appends a new
 * one. The pane is also the list's delegate, so a cell's delete request lands in deleteCell here.
 */
package se.obmevo.corbit.client.iptc;

import com.pelbera.fx.ASetupPane;
import com.pelbera.fx.ListViewDelegate;
import com.pelbera.fx.OkCancelListener;
import com.pelbera.util.TextUtil;

import java.io.IOException;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.util.Callback;

import se.obmevo.corbit.client.ACorbitSetupListView;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.CorbitTransferNavigatorContent;
import se.obmevo.corbit.common.IPTCInsertModel;

public class EditIPTCListPane extends ACorbitSetupListView<IPTCInsertModel> implements CorbitTransferNavigatorContent, ListViewDelegate<IPTCInsertModel> {
	public EditIPTCListPane() {
		// Null is passed because no backing list exists; items are added and removed through
		// getPaneList().getItems().
		super(null);

		topProperty().unbind();
		// The factory is set here rather than passed to super because Java forbids referring to
		// this before the superclass constructor has run.
		setSetupPaneFactory(mod -> new EditIPTCSetupPane(this));
		getPaneControl().getStyleClass().setAll("mini-container");
		// Registering as delegate is what lets EditIPTCListCell.doDeleteItem reach deleteCell.
		getPaneList().setDelegate(this);
		hasControlNodeProperty().set(false);
		getStyleClass().addAll("iptc-edit-list");

		textAddProperty().set(TextUtil.get("addNew"));
		textSaveProperty().set(TextUtil.get("save"));
		textCancelProperty().set(TextUtil.get("cancel"));
		textEditProperty().set(TextUtil.get("edit"));
		textSetupTitleProperty().set(TextUtil.get("IPTCSetup"));
		textSearchProperty().set(TextUtil.get("search"));
		textSortingProperty().set(TextUtil.get("sorting"));
		textSearchPromptProperty().set("");
		setFilterVisible(false, false, false);
	}

	protected Callback<ListView<IPTCInsertModel>, ListCell<IPTCInsertModel>> createCellFactory() {
		return new Callback<ListView<IPTCInsertModel>, ListCell<IPTCInsertModel>>() {
			@Override
			public ListCell<IPTCInsertModel> call(ListView<IPTCInsertModel> param) {
				final EditIPTCListCell renderer = new EditIPTCListCell();

				renderer.setOnEditAction(e -> startEdit(renderer.getItem(), null));
				renderer.addEventHandler(MouseEvent.MOUSE_CLICKED, evt -> {
					// Exactly two clicks that are not a popup trigger open the editor, as in the
					// custom IPTC list.
					if (evt.getClickCount() == 2 && !evt.isPopupTrigger()) {
						startEdit(renderer.getItem(), null);
					}
				});
				return renderer;
			}
		};
	}

	@Override
	public IPTCInsertModel createDefaultModel(String strTypeID) {
		return new IPTCInsertModel();
	}

	protected Node createNodeEmpty() {
		return createEmptyLabel(TextUtil.get("noItemCreated"));
	}

	@Override
	protected IPTCInsertModel createNewModel(String strTypeID) {
		return createDefaultModel(strTypeID);
	}

	protected Predicate<IPTCInsertModel> createPredicate() {
		final String strText = getTextFieldFilter().getText();

		Predicate<IPTCInsertModel> p;

		if (strText == null || strText.isEmpty()) {
			p = null;
		} else {
			p = new Predicate<IPTCInsertModel>() {
				@Override
				public boolean test(IPTCInsertModel t) {
					String strLowerCaseFilter = strText.toLowerCase();

					if (t.getName().toLowerCase().contains(strLowerCaseFilter)) {
						return true;
					}
					return false;
				}
			};
		}
		return p;
	}

	protected Scene createSceneForEdit(String strStageUID, ASetupPane<IPTCInsertModel> pnlSetup, OkCancelListener listenerOC) {
		return CorbitClientUtil.createEditScene(strStageUID, pnlSetup, listenerOC);
	}

	@Override
	public void deleteCell(ListCell<IPTCInsertModel> cell) {
		// List.remove(Object) removes the first equal element, so with two equal entries the first
		// one goes, not necessarily the one in this cell.
		getPaneList().getItems().remove(cell.getItem());
	}

	public Node getControllerNode() {
		return getPaneControl();
	}

	protected boolean isEditingInOwnScene() {
		return true;
	}

	/**
	 * Entries are matched with IPTCInsertModel.equals, and the loop stops at the first match. A
	 * match keeps its instance in the list and takes the edited state through a toXML and setXML
	 * round trip. An IOException leaves that entry unchanged but still counts as found, so nothing
	 * is appended. A model equal to no entry is added at the end.
	 */
	public void saveEdit(IPTCInsertModel mod) {
		boolean fFound = false;

		for (IPTCInsertModel mc : getPaneList().getItems()) {
			if (mc.equals(mod)) {
				try {
					mc.setXML(mod.toXML());
				} catch (IOException e) {

				}
				fFound = true;
				break;
			}
		}
		if (!fFound) {
			getPaneList().getItems().add(mod);
		}
	}

	protected void stageCreated(Stage stage, ASetupPane<IPTCInsertModel> pnlSetup) {
		CorbitClientUtil.modifyStageHeight(stage);
		stage.titleProperty().unbind();
		// Same title scheme as the custom IPTC list, recomputed whenever the setup pane's title
		// changes.
		stage.titleProperty().bind(Bindings.createStringBinding(() -> {
			return new StringBuilder(TextUtil.get("customIPTC")).append(

					" - ").append(pnlSetup.windowTitleProperty().get()).toString();
		}, pnlSetup.windowTitleProperty()));
	}
}
