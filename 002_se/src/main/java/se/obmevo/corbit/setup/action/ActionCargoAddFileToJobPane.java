/*
 * Setup pane for the system.action.cargo.addFileToJob workflow action. It supplies a fresh
 * ClientActionCargoAddFileToJobModel on request and declares that one class ID. Everything else
 * comes from AActionSetupPane.
 */
package se.obmevo.corbit.setup.action;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionCargoAddFileToJobModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionCargoAddFileToJobPane extends AActionSetupPane
{
	public ActionCargoAddFileToJobPane()
	{
	}

	@Override
	public AWorkflowActionModel createModel()
	{
		// Each call returns a new instance; the pane caches no model of its own.
		return new ClientActionCargoAddFileToJobModel();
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
		// Arrays.asList gives a fixed-size list with exactly one ID, so callers cannot add or
		// remove entries from it.
		return Arrays.asList("system.action.cargo.addFileToJob");
	}

}
