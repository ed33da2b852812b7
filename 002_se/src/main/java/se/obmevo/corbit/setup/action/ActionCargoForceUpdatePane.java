/*
 * Setup pane for the system.action.cargo.forceUpdate workflow action. It creates a new
 * ClientActionCargoForceUpdateModel on demand and declares that single class ID, inheriting every
 * other hook from AActionSetupPane.
 */
package se.obmevo.corbit.setup.action;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionCargoForceUpdateModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionCargoForceUpdatePane extends AActionSetupPane
{
	public ActionCargoForceUpdatePane()
	{
	}

	@Override
	public AWorkflowActionModel createModel()
	{
		// A new model is created for each call; the pane keeps no reference to it.
		return new ClientActionCargoForceUpdateModel();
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
		// This pane claims only this one ID, and the fixed-size list rejects add or remove calls.
		return Arrays.asList("system.action.cargo.forceUpdate");
	}

}
