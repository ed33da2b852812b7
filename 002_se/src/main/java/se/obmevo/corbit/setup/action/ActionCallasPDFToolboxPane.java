/*
 * Setup pane for the PDF toolbox action: it supplies its client model, a fixed default name and
 * one class ID, adds no content, and never builds source or destination panes, so the inherited
 * sync skips both.
 */
package se.obmevo.corbit.setup.action;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import se.obmevo.corbit.client.workflowcomponent.action.ClientActionCallasPDFToolboxModel;
import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionCallasPDFToolboxPane extends AActionSetupPane {

@Override
public AWorkflowActionModel createModel() {
	return new ClientActionCallasPDFToolboxModel();
}
@Override
protected void fillContent(Pane pnlContent) {
}
@Override
protected String getDefaultNameFromUI() {
	return "callas pdfToolbox";
}
@Override
public List<String> getSupportedClassIDs() {
	return Arrays.asList("system.action.callasPDFToolbox");
}

}
