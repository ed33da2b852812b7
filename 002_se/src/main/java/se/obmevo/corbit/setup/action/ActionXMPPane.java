/*
 * Edits a list of XMP insert entries for an XMP workflow action. dataModelChanged fills the list
 * from the model's edits, the user edits the list, and updateToDataModel writes the items back.
 * Both directions pass each entry through createEditableCopy. The list's change-time property
 * feeds the inherited invalidation listener. A titled container holds the list and shows its item
 * count while collapsed.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.fx.BTitledPane;
import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionXMPModel;
import se.obmevo.corbit.client.xmp.EditXMPListPane;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.XMPInsertModel;
import se.obmevo.corbit.common.wcomponent.action.ActionXMPModel;

public class ActionXMPPane extends AActionSetupPane {
	public ActionXMPPane() {
		// Calling the getter here also builds the list pane lazily, so the list exists before any
		// model is loaded.
		getPaneEditContainer().setExpanded(true);
	}
	public AWorkflowActionModel createModel() {
		return new ClientActionXMPModel();
	}
	protected void dataModelChanged(AWorkflowActionModel mod) {
		// The list is cleared first so that a null model leaves it empty and reloading does not
		// append to earlier entries.
		getListEdit().clear();
		if (mod != null) {
			// Assumes the model is an ActionXMPModel; any other AWorkflowActionModel fails the
			// cast.
			for (XMPInsertModel edit : ((ActionXMPModel) mod).getEdits()) {
				getListEdit().getItems().add((XMPInsertModel) edit.createEditableCopy());
			}
		}
		super.dataModelChanged(mod);
	}
	protected void fillContent(Pane pnlContent) {
		pnlContent.getChildren().addAll(getNameAndDescription(), getPaneSource(), getPaneEditContainer());
	}
	protected String getDefaultNameFromUI() {
		return TextUtil.get("XMP");
	}
	private EditXMPListPane mlstEdit;
	private EditXMPListPane getListEdit() {
		if (mlstEdit == null) {
			mlstEdit = new EditXMPListPane();
			// Each edit in the list updates latestChangeTime, which fires the pane's invalidation
			// listener.
			mlstEdit.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mlstEdit;
	}
	private BTitledPane mpnlEditContainer;
	protected BTitledPane getPaneEditContainer() {
		if (mpnlEditContainer == null) {
			mpnlEditContainer = CorbitClientUtil.createTitledPane();
			mpnlEditContainer.setContent(getListEdit());
			// The subtitle is recomputed whenever the list pane's item count changes; for example,
			// three entries read "# 3".
			mpnlEditContainer.collapsedSubtitleProperty().bind(Bindings.createStringBinding(()->{ 
				return new StringBuilder("# ").append(getListEdit().getItems().size()).toString();
			}, getListEdit().getPaneList().itemCountProperty()) );
			// The list's controller node is shown beside the title only while the container is
			// expanded.
			mpnlEditContainer.expandedSubtitleGraphicProperty().set(getListEdit().getControllerNode());
			mpnlEditContainer.setMaxWidth(Double.MAX_VALUE);
			GridPane.setHgrow(mpnlEditContainer, Priority.ALWAYS);
			mpnlEditContainer.setText(TextUtil.get("editingOptions"));
		}
		return mpnlEditContainer;
	}
	public List<String> getSupportedClassIDs() {
		return Arrays.asList("system.action.xmp");
	}
	protected void updateToDataModel(AWorkflowActionModel mod) {
		((ActionXMPModel) mod).getEdits().clear();
		// The model's edits are cleared before this loop, so afterwards they match the list's
		// items in order.
		for (XMPInsertModel edit : getListEdit().getItems()) {
			((ActionXMPModel) mod).getEdits().add((XMPInsertModel) edit.createEditableCopy());
		}
		super.updateToDataModel(mod);
	}
}
