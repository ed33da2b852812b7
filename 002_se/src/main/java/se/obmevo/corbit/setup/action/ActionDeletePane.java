/*
 * Setup pane for the delete action. It shows only the name and description plus an expanded source
 * section, creates a ClientActionDeleteModel on request and takes its default name from the
 * localized "delete" text.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionDeleteModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionDeletePane extends AActionSetupPane
{
	public ActionDeletePane()
	{
		// The source section starts open, since here it selects what will be deleted.
		getPaneSource().setExpanded(true);
	}

	@Override
	public AWorkflowActionModel createModel()
	{
		return new ClientActionDeleteModel();
	}
	
	@Override
	protected void dataModelChanged(AWorkflowActionModel mod)
	{
		// Adds nothing beyond the base handling.
		super.dataModelChanged(mod);
	}
	
	@Override
	protected void fillContent(Pane pnlContent)
	{
		// No destination section is added, unlike the copy pane.
		pnlContent.getChildren().addAll(getNameAndDescription(),
										getPaneSource());
	}
	
	@Override
	protected String getDefaultNameFromUI()
	{
		// A fixed localized string, independent of the selected source.
		return TextUtil.get("delete");
	}	

	@Override
	public List<String> getSupportedClassIDs()
	{
		return Arrays.asList("system.action.delete");
	}

}
