package se.obmevo.corbit.setup.action;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionEmailCopyModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

/**
 * Setup pane for the system.action.emailCopy action. It relies on the default constructor and
 * returns a fresh ClientActionEmailCopyModel on each request. That single class ID is declared,
 * and other behaviour comes from AActionSetupPane.
 */
public class ActionEmailCopyPane extends AActionSetupPane
{

	@Override
	public AWorkflowActionModel createModel()
	{
		// A new model is created per call rather than reused.
		return new ClientActionEmailCopyModel();
	}

	@Override
	protected void fillContent(Pane pnlContent)
	{
		
	}


	@Override
	protected String getDefaultNameFromUI()
	{
		String strName = "XXX TODO";
		
		//TODO: Calculate name based on UI setup
		
		return strName;
	}	
	
	@Override
	public List<String> getSupportedClassIDs()
	{
		// Only this one ID is claimed, through a fixed-size list.
		return Arrays.asList("system.action.emailCopy");
	}

}
