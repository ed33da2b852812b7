/*
 * Setup pane for a backup action: its content is the name and description plus the inherited
 * destination pane, which starts expanded, and the base class handles moving the destination to
 * and from the model.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionBackupModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionBackupPane extends AActionSetupPane {

@Override
public AWorkflowActionModel createModel() {
	return new ClientActionBackupModel();
}
@Override
protected void fillContent(Pane pnlContent) {
	pnlContent.getChildren().addAll(
		getNameAndDescription(),
		getPaneDestination()
	);
	getPaneDestination().setExpanded(true);
}
@Override
protected String getDefaultNameFromUI() {
	// The default name is the localized backup text, " - ", then the destination pane's own
	// default name; String.valueOf writes "null" if the lookup returns null.
	return new StringBuilder(String.valueOf(TextUtil.get("backup"))).append(" - ").append(getPaneDestination().getDefaultNameFromUI()).toString();
}
@Override
public List<String> getSupportedClassIDs() {
	return Arrays.asList("system.action.backup");
}
}
