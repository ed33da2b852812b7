/*
 * Setup pane for the ad point action: it creates its client model, reports one class ID, adds no
 * content and never builds source or destination panes, so the inherited sync skips both.
 */
package se.obmevo.corbit.setup.action;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionAdPointModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionAdPointPane extends AActionSetupPane {

@Override
public AWorkflowActionModel createModel() {
	return new ClientActionAdPointModel();
}
@Override
protected void fillContent(Pane pnlContent) {
}
@Override
protected String getDefaultNameFromUI() {
	return "XXX TODO";
}
@Override
public List<String> getSupportedClassIDs() {
	return Arrays.asList("system.action.adPoint");
}
}
