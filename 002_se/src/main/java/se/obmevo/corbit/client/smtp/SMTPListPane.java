/*
 * Shows the SMTP configurations held by the SMTP manager as a list sorted by name, ignoring case,
 * and edits each one in a dialog of its own built around a fresh SMTPSetupPane. Both the edit
 * button of a cell and a double-click on it call the inherited startEdit. The inherited filter
 * text field narrows the list by name. Once the edit stage exists, its title is rebound to follow
 * the setup pane's window title.
 */
package se.obmevo.corbit.client.smtp;

import com.pelbera.fx.ASetupPane;
import com.pelbera.fx.OkCancelListener;
import com.pelbera.util.TextUtil;

import java.util.Comparator;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.collections.transformation.SortedList;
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
import se.obmevo.corbit.common.SMTPModel;

public class SMTPListPane extends ACorbitSetupListView<SMTPModel> implements CorbitTransferNavigatorContent {

	public SMTPListPane() {
		// The SortedList wraps the manager's observable list, so items added to or removed from
		// the manager appear here without a reload. The comparator orders by name ignoring case,
		// so "alpha" comes before "Beta".
		super(new SortedList<SMTPModel>(CorbitClientUtil.getSMTPManager().getDataModels(), new Comparator<SMTPModel>() {
						@Override
						public int compare(SMTPModel o1, SMTPModel o2) {
							return o1.getName().compareToIgnoreCase(o2.getName());
						}
					}),
					mod -> new SMTPSetupPane());

		//
		// No control node.
		//
		this.hasControlNodeProperty().set(false);

		getStyleClass().addAll("smtp-list");

		this.textAddProperty().set(TextUtil.get("addNew"));
		this.textSaveProperty().set(TextUtil.get("save"));
		this.textCancelProperty().set(TextUtil.get("cancel"));
		this.textEditProperty().set(TextUtil.get("edit"));
		this.textSetupTitleProperty().set(TextUtil.get("smtpSetup"));
		this.textSearchProperty().set(TextUtil.get("search"));
		this.textSortingProperty().set(TextUtil.get("sorting"));

		this.textSearchPromptProperty().set("");
		
		setFilterVisible(false, false, true);
	}

	@Override
	protected Callback<ListView<SMTPModel>, ListCell<SMTPModel>> createCellFactory() {
		return new Callback<ListView<SMTPModel>, ListCell<SMTPModel>>() {
			@Override
			public ListCell<SMTPModel> call(ListView<SMTPModel> param) {
				SMTPListCell renderer = new SMTPListCell();
				//
				// Edit by button.
				renderer.setOnEditAction(e -> startEdit(renderer.getItem(), null));
				//
				// Edit by double-click
				renderer.addEventHandler(MouseEvent.MOUSE_CLICKED, evt -> {
					// Only the second click of a double-click starts editing. A click that is a
					// popup trigger is skipped, so the gesture for a context menu does not also
					// open the editor.
					if (evt.getClickCount()==2) {
						if (evt.isPopupTrigger()) {
							// Popup triggers are ignored.
						} else {
							startEdit(renderer.getItem(), null);
						}
					}
				});

				return renderer;
			}
		};
	}


	@Override
	public SMTPModel createDefaultModel(String strTypeID) {
		return new SMTPModel();
	}
	

	@Override
	protected Node createNodeEmpty() {
		return createEmptyLabel(
				TextUtil.get("noItemCreated"));
	}


	@Override
	protected SMTPModel createNewModel(String strTypeID) {
		// New items start as the same blank SMTPModel as the default model, and the type ID plays
		// no part.
		return createDefaultModel(strTypeID);
	}

	@Override
	protected Predicate<SMTPModel> createPredicate() {
		final String strText = getTextFieldFilter().getText();

		// An empty or null filter gives null rather than a predicate that matches everything.
		// Otherwise a model matches when its name contains the filter text, ignoring case; for
		// example "mail" matches "Office Mail". The filter text is read once, when the predicate
		// is built.
		return (strText==null || strText.isEmpty()) 
				? null 
				: new Predicate<SMTPModel>() {
						@Override
						public boolean test(SMTPModel t) {
							String strLowerCaseFilter = strText.toLowerCase();
							if (t.getName().toLowerCase().contains(strLowerCaseFilter)) {
								return true;
							}
							return false;
						}
		};
	}
	
	
	@Override
	protected Scene createSceneForEdit(String strStageUID, ASetupPane<SMTPModel> pnlSetup, OkCancelListener listenerOC) {
		return CorbitClientUtil.createEditScene(strStageUID, pnlSetup, listenerOC);
	}
	
	@Override
	public Node getControllerNode() {
		return getPaneControl(); 
	}


	//
	// Edit always in dialog of its own.
	@Override
	protected boolean isEditingInOwnScene() {
		return true;
	}
	
	
	@Override
	protected void stageCreated(final Stage stage, final ASetupPane<SMTPModel> pnlSetup) {
		CorbitClientUtil.modifyStageHeight(stage);
		// Any earlier title binding is dropped before binding again. The new binding recomputes
		// whenever the setup pane's window title changes, and SMTPSetupPane ties that title to its
		// name field. Typing "Relay" therefore shows the localized "smtp" text, then " - Relay".
		stage.titleProperty().unbind();
		stage.titleProperty().bind(Bindings.createStringBinding(() -> { return new StringBuilder(TextUtil.get("smtp")).append(" - ").append(pnlSetup.windowTitleProperty().get()).toString(); }, pnlSetup.windowTitleProperty()));		
	}
}
