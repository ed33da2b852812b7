/*
 * Setup pane for a zip action that has no settings of its own. It shows only the name/description
 * and source panes, with the source pane expanded on construction. It creates a
 * ClientActionZipModel and accepts the class id "system.action.zip".
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionZipModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionZipPane extends AActionSetupPane {
	public ActionZipPane() {
		getPaneSource().setExpanded(true);
	}
	public AWorkflowActionModel createModel() {
		return new ClientActionZipModel();
	}
	protected void dataModelChanged(AWorkflowActionModel mod) {
		super.dataModelChanged(mod);
	}
	protected void fillContent(Pane pnlContent) {
		pnlContent.getChildren().addAll(getNameAndDescription(), getPaneSource());
	}
	protected String getDefaultNameFromUI() {
		return TextUtil.get("ftp");
	}
	public List<String> getSupportedClassIDs() {
		return Arrays.asList("system.action.zip");
	}
}
