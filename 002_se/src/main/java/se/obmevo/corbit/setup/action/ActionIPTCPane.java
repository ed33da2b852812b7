/*
 * Setup pane for the "system.action.iptc" action. It adds a text-encoding field and an editable
 * list of IPTC insert models, inside a titled pane, below the name, description and source panes.
 * dataModelChanged fills the list with createEditableCopy results of the model's edits, and
 * updateToDataModel rebuilds the model's edit list from copies of the list items. Both overrides
 * do their own work before calling the superclass.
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
import se.obmevo.corbit.client.iptc.EditIPTCListPane;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionIPTCModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.IPTCInsertModel;
import se.obmevo.corbit.common.wcomponent.action.ActionIPTCModel;
import se.obmevo.fx.control.MacroTextField;

public class ActionIPTCPane extends AActionSetupPane {

	private MacroTextField mtfEncoding;
	private BTitledPane mpnlEditContainer;
	private EditIPTCListPane mlstEdit;

	public ActionIPTCPane() {
		super();
		// Calling the getter here builds the titled pane and the edit list inside it, and the
		// container starts expanded.
		getPaneEditContainer().setExpanded(true);
	}

	@Override
	public AWorkflowActionModel createModel() {
		return new ClientActionIPTCModel();
	}

	@Override
	protected void dataModelChanged(AWorkflowActionModel mod) {
		// A null model resets the encoding to "UTF-8" rather than to an empty string.
		getTextFieldEncoding().setText(mod == null ? "UTF-8" : ( (ActionIPTCModel)mod).getEncoding());
		getListEdit().clear();
		if (mod != null) {
			for (IPTCInsertModel edit : ( (ActionIPTCModel)mod).getEdits()) {
				// Items are added as editable copies, not as the model's own edit objects.
				getListEdit().getItems().add( (IPTCInsertModel)edit.createEditableCopy());
			}
		}
		super.dataModelChanged(mod);			
	}

	@Override
	protected void fillContent(Pane pnlContent) {
		// Children are appended top to bottom: name and description, source, encoding, then the
		// edit container.
		pnlContent.getChildren().addAll(getNameAndDescription(), getPaneSource(), getTextFieldEncoding(), getPaneEditContainer());
	}

	@Override
	protected String getDefaultNameFromUI() {
		return TextUtil.get("IPTC");
	}
	
	private EditIPTCListPane getListEdit() {
		if (mlstEdit == null) {
			mlstEdit = new EditIPTCListPane();
			// Changes to the list's latest-change time mark the action changed.
			mlstEdit.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mlstEdit;
	}
	
	protected BTitledPane getPaneEditContainer() {
		if (mpnlEditContainer == null) {
			mpnlEditContainer = CorbitClientUtil.createTitledPane();
			mpnlEditContainer.setContent(getListEdit());

			// The collapsed subtitle reads "# " plus the item count, for example "# 3" for three
			// edits. It is recomputed whenever the list pane's itemCountProperty changes.
			mpnlEditContainer.collapsedSubtitleProperty().bind(Bindings.createStringBinding(
					() -> new StringBuilder("# ").append(getListEdit().getItems().size()).toString(),
					getListEdit().getPaneList().itemCountProperty()));
			// When expanded, the subtitle area shows the list's controller node.
			mpnlEditContainer.expandedSubtitleGraphicProperty().set(getListEdit().getControllerNode());
			
			mpnlEditContainer.setMaxWidth(Double.MAX_VALUE);
			// The Hgrow constraint only takes effect if the parent is a GridPane.
			GridPane.setHgrow(mpnlEditContainer, Priority.ALWAYS);
			mpnlEditContainer.setText(TextUtil.get("editingOptions"));
		}
		return mpnlEditContainer;
	}

	@Override
	public List<String> getSupportedClassIDs() {
		return Arrays.asList("system.action.iptc");
	}
	
	private MacroTextField getTextFieldEncoding() {
		if (mtfEncoding == null) {
			mtfEncoding = new MacroTextField(CorbitClientUtil.getMacroListFull());
			// Sets a preferred width of 25 text columns, since this field is not placed in a
			// stretching grid cell.
			mtfEncoding.setPrefColumnCount(25);
			// The prompt text shows while the field is empty.
			mtfEncoding.setPromptText(TextUtil.get("textEncoding"));
			mtfEncoding.textProperty().addListener(getInvalidationListener());
		}
		return mtfEncoding;
	}

	@Override
    protected void updateToDataModel(AWorkflowActionModel mod) {
		( (ActionIPTCModel)mod).setEncoding(getTextFieldEncoding().getText());
		( (ActionIPTCModel)mod).getEdits().clear();
		// The model's edits are cleared first, so afterwards they hold exactly copies of the
		// current list items in list order.
		for (IPTCInsertModel edit : getListEdit().getItems()) {
			( (ActionIPTCModel)mod).getEdits().add((IPTCInsertModel)edit.createEditableCopy());
		}
        super.updateToDataModel(mod);
    }
}
