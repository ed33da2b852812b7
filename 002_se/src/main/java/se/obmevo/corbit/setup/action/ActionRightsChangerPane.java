/*
 * Provides the setup pane for rights-changer actions. It creates a ClientActionRightsChangerModel,
 * places no widgets of its own in the content pane, and is offered for class ID
 * system.action.rightsChanger.
 */
package se.obmevo.corbit.setup.action;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionRightsChangerModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionRightsChangerPane extends AActionSetupPane {
	@Override
	public AWorkflowActionModel createModel() {
		return new ClientActionRightsChangerModel();
	}

	@Override
	protected void fillContent(final Pane pnlContent) {
	}

	@Override
	protected String getDefaultNameFromUI() {
		return "XXX TODO";
	}

	@Override
	public List<String> getSupportedClassIDs() {
		return Arrays.asList("system.action.rightsChanger");
	}
}
