/*
 * Setup pane for the system.action.cargo.createJob workflow action. It returns a fresh
 * ClientActionCargoCreateJobModel when asked and names that one supported class ID, with all
 * remaining behaviour taken from AActionSetupPane.
 */
package se.obmevo.corbit.setup.action;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionCargoCreateJobModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionCargoCreateJobPane extends AActionSetupPane
{
	public ActionCargoCreateJobPane()
	{
	}

	@Override
	public AWorkflowActionModel createModel()
	{
		// Every call yields a separate model instance; nothing is stored in the pane.
		return new ClientActionCargoCreateJobModel();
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
		// The one-element list from Arrays.asList is fixed-size, so this pane matches exactly one
		// class ID.
		return Arrays.asList("system.action.cargo.createJob");
	}

}
