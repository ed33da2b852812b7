/*
 * Setup pane for the system.action.cargo.updateFile workflow action. It hands out a fresh
 * ClientActionCargoUpdateFileModel and reports that one class ID, relying on AActionSetupPane for
 * all other behaviour.
 */
package se.obmevo.corbit.setup.action;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionCargoUpdateFileModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionCargoUpdateFilePane extends AActionSetupPane
{
	public ActionCargoUpdateFilePane()
	{
	}

	@Override
	public AWorkflowActionModel createModel()
	{
		// Each call returns a distinct model instance, not a cached one.
		return new ClientActionCargoUpdateFileModel();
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
		// Arrays.asList yields a fixed-size list holding only this ID; changing its size throws
		// UnsupportedOperationException.
		return Arrays.asList("system.action.cargo.updateFile");
	}

}
