/*
 * Provides the setup pane for unzip actions. Its content is the name and description block
 * followed by the inherited source and destination panes. It creates ClientActionUnzipModel
 * instances for class ID system.action.unzip.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionUnzipModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionUnzipPane extends AActionSetupPane {

	@Override
	public AWorkflowActionModel createModel() {
		return new ClientActionUnzipModel();
	}

	@Override
	protected void fillContent(final Pane pnlContent) {
		pnlContent.getChildren().addAll(getNameAndDescription(),
																			getPaneSource(),
																			getPaneDestination());
	}

	@Override
	protected String getDefaultNameFromUI() {
		// The "unzipTo" text and the destination name are joined with no separator, so any spacing
		// must come from the localized text.
		return new StringBuilder().append(TextUtil.get("unzipTo"))
				.append(getPaneDestination().getDefaultNameFromUI()).toString();
	}

	@Override
	public List<String> getSupportedClassIDs() {
		return Arrays.asList("system.action.unzip");
	}
}
