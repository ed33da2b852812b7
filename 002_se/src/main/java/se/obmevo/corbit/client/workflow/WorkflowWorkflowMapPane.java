/*
 * A workflow map pane whose view is a WorkflowWorkflowMapView and which reports that it has
 * sources.
 */
package se.obmevo.corbit.client.workflow;

import se.obmevo.corbit.client.WorkflowMapPane;
import se.obmevo.corbit.client.workflow.control.WorkflowMapView;

public class WorkflowWorkflowMapPane extends WorkflowMapPane {

	@Override
	protected WorkflowMapView createPaneView() {
		return new WorkflowWorkflowMapView();
	}
	
	@Override
	protected boolean hasSources() {
		return true;
	}
}
