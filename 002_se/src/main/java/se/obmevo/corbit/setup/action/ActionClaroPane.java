/*
 * Setup pane for the system.action.claro action. It creates a new ClientActionClaroModel per call
 * and uses a fixed default name. Unlike the localized names in other panes, that name is not
 * looked up through TextUtil.
 */
package se.obmevo.corbit.setup.action;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionClaroModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionClaroPane	extends AActionSetupPane
{

	public ActionClaroPane()
	{
		super();
	}

	@Override
	public AWorkflowActionModel createModel()
	{
		// Each call returns a separate new model instance.
		return new ClientActionClaroModel();
	}

	@Override
	protected void fillContent(Pane pnlContent)
	{
		
	}

	@Override
	protected String getDefaultNameFromUI()
	{
		// A literal, so the default name is the same whatever the UI holds or the language.
		return "Claro";
	}


	@Override
	public List<String> getSupportedClassIDs()
	{
		// A fixed-size one-element list; this pane matches only this ID.
		return Arrays.asList("system.action.claro");
	}

}
