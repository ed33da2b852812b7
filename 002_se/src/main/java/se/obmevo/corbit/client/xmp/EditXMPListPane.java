/*
 * Hosts the editable list of XMP insert models, with each row drawn by an EditXMPListCell. Editing
 * a row opens an EditXMPSetupPane in a scene and stage of its own. The pane registers itself as
 * the list's delegate, so row deletions come back through deleteCell. The setup pane hands saved
 * models back through saveEdit, which either overwrites a matching entry or appends a new one.
 * When filter text is present, it matches model names without regard to case.
 */
package se.obmevo.corbit.client.xmp;

import com.pelbera.fx.ASetupPane;
import com.pelbera.fx.ListViewDelegate;
import com.pelbera.fx.OkCancelListener;
import com.pelbera.util.TextUtil;

import java.io.IOException;
import java.util.function.Predicate;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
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
import se.obmevo.corbit.common.XMPInsertModel;

public class EditXMPListPane extends ACorbitSetupListView<XMPInsertModel> implements CorbitTransferNavigatorContent, ListViewDelegate<XMPInsertModel> {

	public EditXMPListPane() {
		super(null);
		getPaneListContainer().setTop(null);
		topProperty().unbind();
		// Every edit gets a new setup pane that holds a reference back to this list, so its save
		// can reach saveEdit; the model argument is not used.
		setSetupPaneFactory((XMPInsertModel model) -> {
			return new EditXMPSetupPane(this);
		});
		getPaneControl().getStyleClass().setAll(new String[] {"mini-container"});
		// The cells look up the list's delegate when asked to delete, so this registration is what
		// routes their requests to deleteCell below.
		getPaneList().setDelegate(this);
		hasControlNodeProperty().set(false);
		getStyleClass().addAll(new String[] {"xmp-edit-list"});
		textAddProperty().set(TextUtil.get("addNew"));
		textSaveProperty().set(TextUtil.get("save"));
		textCancelProperty().set(TextUtil.get("cancel"));
		textEditProperty().set(TextUtil.get("edit"));
		textSetupTitleProperty().set(TextUtil.get("IPTCSetup"));
		textSearchProperty().set(TextUtil.get("search"));
		textSortingProperty().set(TextUtil.get("sorting"));
		textSearchPromptProperty().set("");
		setFilterVisible(false, false ,false);
	}

	@Override
	protected Callback<ListView<XMPInsertModel>, ListCell<XMPInsertModel>> createCellFactory() {
		return new Callback<ListView<XMPInsertModel>, ListCell<XMPInsertModel>>() {
			@Override
			public ListCell<XMPInsertModel> call(ListView<XMPInsertModel> param) {
				EditXMPListCell renderer = new EditXMPListCell();
				renderer.setOnEditAction((ActionEvent event) -> {
					startEdit(renderer.getItem(), null);
				});
				// A double-click opens the same editor as the edit action. Popup-trigger clicks
				// are excluded so that a context-menu gesture does not also start an edit.
				renderer.addEventHandler(MouseEvent.MOUSE_CLICKED, evt -> {
					if ((evt.getClickCount() == 2) && !evt.isPopupTrigger()) {
						startEdit(renderer.getItem(), null);
					}
				});
				return renderer;
			}
		};
	}

	@Override
	public XMPInsertModel createDefaultModel(String strTypeID) {
		return new XMPInsertModel();
	}

	@Override
	protected Node createNodeEmpty() {
		return createEmptyLabel(TextUtil.get("noItemCreated"));
	}

	@Override
	protected XMPInsertModel createNewModel(String strTypeID) {
		return createDefaultModel(strTypeID);
	}

	@Override
	protected Predicate<XMPInsertModel> createPredicate() {
		String strText = getTextFieldFilter().getText();
		// Empty or missing filter text returns null instead of a predicate.
		return ((strText == null) || strText.isEmpty()) ? null : new Predicate<XMPInsertModel>() {

			@Override
			public boolean test(XMPInsertModel t) {
				// Both sides are lowercased, so the filter "cre" matches a name like "Creator".
				String strLowerCaseFilter = strText.toLowerCase();
				if (t.getName().toLowerCase().contains(strLowerCaseFilter)) {
					return true; 
				}
				return false; // Does not match filter.
			}
		};
	}

	@Override
	protected Scene createSceneForEdit(String strStageUID, ASetupPane<XMPInsertModel> pnlSetup, OkCancelListener listenerOC) {
		return CorbitClientUtil.createEditScene(strStageUID, pnlSetup, listenerOC);
	}

	@Override
	public void deleteCell(ListCell<XMPInsertModel> cell) {
		// List.remove(Object) removes the first equal item, so with duplicate equal models the
		// removed entry may not be the clicked row.
		getPaneList().getItems().remove(cell.getItem());
	}

	@Override
	public Node getControllerNode() {
		return getPaneControl();
	}

	@Override
	protected boolean isEditingInOwnScene() {
		return true;
	}

	/**
	 * Updates the matching model in the list by copying the edited model's XML into it, or adds the edited model when
	 * no match is found.
	 * @param mod the edited model
	 */
	public void saveEdit(XMPInsertModel mod) {
		boolean fFound = false;
		for (XMPInsertModel mc : getPaneList().getItems()) {
			// Matching uses XMPInsertModel.equals. The edited model's XML is copied into the
			// existing entry, so the list keeps its original object rather than the edited
			// instance.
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

	@Override
	protected void stageCreated(Stage stage, ASetupPane<XMPInsertModel> pnlSetup) {
		CorbitClientUtil.modifyStageHeight(stage);
		stage.titleProperty().unbind();
		// The stage title follows the setup pane's window title as it changes, as the customXMP
		// text, then " - ", then the pane's title.
		stage.titleProperty().bind(Bindings.createStringBinding(
			() -> {
				return new StringBuilder(TextUtil.get("customXMP")).append(" - ").append(pnlSetup.windowTitleProperty().get()).toString();
			}
			, new Observable[] {pnlSetup.windowTitleProperty()}
			));
	}

}
