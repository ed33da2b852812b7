/*
 * Setup pane for the system.action.cargo.attachFileToFile workflow action. It produces a new
 * ClientActionCargoAttachFileToFileModel on request and reports that single class ID, inheriting
 * all other behaviour from AActionSetupPane.
 */
package se.obmevo.corbit.setup.action;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionCargoAttachFileToFileModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionCargoAttachFileToFilePane extends AActionSetupPane
{
	public ActionCargoAttachFileToFilePane()
	{
	}

	@Override
	public AWorkflowActionModel createModel()
	{
		// A new model object is built on every call rather than being kept in a field.
		return new ClientActionCargoAttachFileToFileModel();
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
		// The returned list is fixed-size and holds only this one ID; add or remove on it throws
		// UnsupportedOperationException.
		return Arrays.asList("system.action.cargo.attachFileToFile");
	}
}
