package se.obmevo.corbit.setup.action;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionEmailMoveModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

/**
 * Setup pane for the system.action.emailMove action. It uses the default constructor, returns a
 * new ClientActionEmailMoveModel each time and declares that one class ID, inheriting all other
 * hooks from AActionSetupPane.
 */
public class ActionEmailMovePane extends AActionSetupPane
{

	@Override
	public AWorkflowActionModel createModel()
	{
		// Each call yields a separate model instance.
		return new ClientActionEmailMoveModel();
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
		// A fixed-size one-element list; add or remove on it throws UnsupportedOperationException.
		return Arrays.asList("system.action.emailMove");
	}

}
