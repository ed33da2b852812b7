/*
 * Shows the custom IPTC definitions held by the custom IPTC manager as a list sorted by name
 * without regard to case. Each definition opens for editing in its own stage with a fresh
 * CustomIPTCSetupPane. Cells start editing on their edit action or on a double click. The text
 * filter matches names by substring. Once a stage exists, its title follows the setup pane's
 * title.
 */
package se.obmevo.corbit.client.iptc;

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
import se.obmevo.corbit.common.IPTCModel;

public class CustomIPTCListPane extends ACorbitSetupListView<IPTCModel> implements CorbitTransferNavigatorContent {
	public CustomIPTCListPane() {
		// SortedList is a live sorted view over the manager's list, so entries added or removed
		// there show up here in order. The setup pane factory ignores its model argument and
		// builds a new pane on every call.
		super(new SortedList<IPTCModel>(CorbitClientUtil.getCustomIPTCManager().getDataModels(), new Comparator<IPTCModel>() {
			@Override
			public int compare(IPTCModel o1, IPTCModel o2) {
				// Ignoring case changes the order: "Banana" sorts before "apple" with plain
				// compareTo, because uppercase letters come first, but after it here. A null name
				// throws here.
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
		}), mod -> new CustomIPTCSetupPane());

		hasControlNodeProperty().set(false);
		getStyleClass().addAll("iptc-list");

		textAddProperty().set(TextUtil.get("addNew"));
		textSaveProperty().set(TextUtil.get("save"));
		textCancelProperty().set(TextUtil.get("cancel"));
		textEditProperty().set(TextUtil.get("edit"));
		textSetupTitleProperty().set(TextUtil.get("IPTCSetup"));
		textSearchProperty().set(TextUtil.get("search"));
		textSortingProperty().set(TextUtil.get("sorting"));
		textSearchPromptProperty().set("");
		setFilterVisible(false, false, true);
	}

	protected Callback<ListView<IPTCModel>, ListCell<IPTCModel>> createCellFactory() {
		return new Callback<ListView<IPTCModel>, ListCell<IPTCModel>>() {
			@Override
			public ListCell<IPTCModel> call(ListView<IPTCModel> param) {
				final CustomIPTCListCell renderer = new CustomIPTCListCell();

				renderer.setOnEditAction(e -> startEdit(renderer.getItem(), null));
				renderer.addEventHandler(MouseEvent.MOUSE_CLICKED, evt -> {
					// Only a click count of exactly 2 starts editing, so a triple click does not
					// open a second editor. The popup-trigger check keeps a context-menu click
					// from also starting an edit.
					if (evt.getClickCount() == 2 && !evt.isPopupTrigger()) {
						startEdit(renderer.getItem(), null);
					}
				});
				return renderer;
			}
		};
	}

	@Override
	public IPTCModel createDefaultModel(String strTypeID) {
		return new IPTCModel();
	}

	protected Node createNodeEmpty() {
		return createEmptyLabel(TextUtil.get("noItemCreated"));
	}

	@Override
	protected IPTCModel createNewModel(String strTypeID) {
		return createDefaultModel(strTypeID);
	}

	protected Predicate<IPTCModel> createPredicate() {
		final String strText = getTextFieldFilter().getText();

		Predicate<IPTCModel> p;

		// An empty or null filter yields a null predicate rather than one that accepts everything.
		if (strText == null || strText.isEmpty()) {
			p = null;
		} else {
			p = new Predicate<IPTCModel>() {
				@Override
				public boolean test(IPTCModel t) {
					// Matching is a case-insensitive substring test, so the filter "cap" accepts a
					// name "Caption". The lowercased filter is recomputed on every test.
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

	protected Scene createSceneForEdit(String strStageUID, ASetupPane<IPTCModel> pnlSetup, OkCancelListener listenerOC) {
		return CorbitClientUtil.createEditScene(strStageUID, pnlSetup, listenerOC);
	}

	public Node getControllerNode() {
		return getPaneControl();
	}

	protected boolean isEditingInOwnScene() {
		return true;
	}

	protected void stageCreated(Stage stage, ASetupPane<IPTCModel> pnlSetup) {
		CorbitClientUtil.modifyStageHeight(stage);
		// The title is unbound first, then bound to a binding that depends only on the pane's
		// window title. It therefore recomputes as the name is typed, as "<customIPTC text> -
		// <pane title>", but not when the resource text changes.
		stage.titleProperty().unbind();
		stage.titleProperty().bind(Bindings.createStringBinding(() -> {
			return new StringBuilder(TextUtil.get("customIPTC")).append(

					" - ").append(pnlSetup.windowTitleProperty().get()).toString();
		}, pnlSetup.windowTitleProperty()));
	}
}
