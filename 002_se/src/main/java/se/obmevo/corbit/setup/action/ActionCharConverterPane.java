/*
 * Setup pane for the system.action.charConverter workflow action. It builds a new
 * ClientActionCharConverterModel on request and declares that single class ID, with everything
 * else inherited from AActionSetupPane.
 */
package se.obmevo.corbit.setup.action;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionCharConverterModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionCharConverterPane extends AActionSetupPane
{
	public ActionCharConverterPane()
	{
	}

	@Override
	public AWorkflowActionModel createModel()
	{
		// A fresh model is made on every call; the pane holds none itself.
		return new ClientActionCharConverterModel();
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
		// The returned list is fixed-size and contains only this one class ID.
		return Arrays.asList("system.action.charConverter");
	}
}
