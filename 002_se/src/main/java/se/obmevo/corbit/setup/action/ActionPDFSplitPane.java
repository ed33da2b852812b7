/*
 * Setup pane for a PDF split workflow action, showing name and description, the base class source
 * pane and a destination pane that starts expanded. The default name is the localized "splitPDFTo"
 * text, with the destination's value text appended when it has any.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.DestinationModel;
import se.obmevo.corbit.client.action.ActionDestinationSetupPane;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionPDFSplitModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionPDFSplitPane extends AActionSetupPane {

	public ActionPDFSplitPane() {
		getPaneDestination().setExpanded(true);
	}

	@Override
	public AWorkflowActionModel createModel() {
		return new ClientActionPDFSplitModel();
	}

	@Override
	protected void fillContent(Pane pnlContent) {
		pnlContent.getChildren().addAll(getNameAndDescription(),
				getPaneSource(), getPaneDestination());
	}

	private String getDefaultName(DestinationModel dest) {
		final String strValue = ActionDestinationSetupPane.getValueText(dest);
		final StringBuilder str = new StringBuilder(TextUtil.get("splitPDFTo"));

		// An empty destination value text gives just the prefix, with no trailing space.
		if (strValue.length() > 0) {
			str.append(" ").append(strValue);
		}

		return str.toString();
	}

	@Override
	protected String getDefaultNameFromUI() {
		return getDefaultName(getPaneDestination().getDestinationFromUI());
	}

	@Override
	public List<String> getSupportedClassIDs() {
		return Arrays.asList("system.action.pdfSplit");
	}
}
