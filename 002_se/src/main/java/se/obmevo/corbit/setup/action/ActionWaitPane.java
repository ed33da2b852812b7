/*
 * Provides the setup pane for wait actions. Its content is the name and description block plus the
 * inherited source pane. It creates ClientActionWaitModel instances for class ID
 * system.action.wait.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionWaitModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionWaitPane extends AActionSetupPane {
	public ActionWaitPane() {
		super();
		
		// The source pane is the only setting here, so it is opened at construction rather than
		// left for the user to expand.
		getPaneSource().setExpanded(true);
	}

	@Override
	public AWorkflowActionModel createModel() {
		return new ClientActionWaitModel();
	}

	@Override
	protected void dataModelChanged(final AWorkflowActionModel mod) {

		super.dataModelChanged(mod);
	}

	@Override
	protected void fillContent(final Pane pnlContent) {
		pnlContent.getChildren().addAll(getNameAndDescription(), getPaneSource());
	}

	@Override
	protected String getDefaultNameFromUI() {
		return TextUtil.get("ftp");
	}

	@Override
	public List<String> getSupportedClassIDs() {
		return Arrays.asList("system.action.wait");
	}

}
