/*
 * Registers the feedback upload action under its class ID and creates its client model, adding no
 * content of its own to the setup dialog.
 */
package se.obmevo.corbit.setup.action;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionFeedbackUploadModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionFeedbackUploadPane
	extends AActionSetupPane
{
	public ActionFeedbackUploadPane()
	{
	}

	@Override
	public AWorkflowActionModel createModel()
	{
		return new ClientActionFeedbackUploadModel();
	}

	@Override
	protected void fillContent(Pane pnlContent)
	{
	}

	@Override
	protected String getDefaultNameFromUI()
	{
		return "XXX TODO";
	}

	@Override
	public List<String> getSupportedClassIDs()
	{
		return Arrays.asList("system.action.feedbackUpload");
	}
}
