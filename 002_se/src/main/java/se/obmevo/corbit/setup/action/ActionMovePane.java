/*
 * Setup pane for the "system.action.move" action that shows the name, description, source and
 * destination panes, with the destination expanded at start.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.DestinationModel;
import se.obmevo.corbit.client.action.ActionDestinationSetupPane;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionMoveModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionMovePane extends AActionSetupPane {

	public ActionMovePane() {
		super();
		// The destination pane starts expanded.
		getPaneDestination().setExpanded(true);
	}

	@Override
	public AWorkflowActionModel createModel() {
		return new ClientActionMoveModel();
	}

	@Override
	protected void fillContent(Pane pnlContent) {
		pnlContent.getChildren().addAll(getNameAndDescription(), getPaneSource(), getPaneDestination());
	}

	private String getDefaultName(DestinationModel dest) {
		String strValue = ActionDestinationSetupPane.getValueText(dest);
		StringBuilder str = new StringBuilder(TextUtil.get("moveTo"));
		// Example: a value text of "archive" gives the localized "moveTo" text plus " archive". An
		// empty value text gives only the localized text, with no trailing space.
		if (strValue.length() > 0) {
			str.append(" ").append(strValue);
		}
		return str.toString();
	}
	
	@Override
	protected String getDefaultNameFromUI() {
		// The default name follows the destination currently entered in the UI, not the one saved
		// in the model.
		return getDefaultName(getPaneDestination().getDestinationFromUI());
	}

	@Override
	public List<String> getSupportedClassIDs() {
		return Arrays.asList("system.action.move");
	}
}
