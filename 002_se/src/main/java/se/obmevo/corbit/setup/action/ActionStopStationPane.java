/*
 * Provides the setup pane for stop-station actions. Its content is only the inherited name and
 * description block. The default name is the localized "stopWorkflow" text, and it creates
 * ClientActionStopStationModel instances for class ID system.action.stopStation.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionStopStationModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionStopStationPane extends AActionSetupPane {

	@Override
	public AWorkflowActionModel createModel() {
		return new ClientActionStopStationModel();
	}

	@Override
	protected void fillContent(final Pane pnlContent) {
		// The name and description block is the only child, so this action has no settings beyond
		// its name.
		pnlContent.getChildren().addAll(getNameAndDescription());
	}

	@Override
	protected String getDefaultNameFromUI() {
		return TextUtil.get("stopWorkflow");
	}

	@Override
	public List<String> getSupportedClassIDs() {
		return Arrays.asList("system.action.stopStation");
	}
}
