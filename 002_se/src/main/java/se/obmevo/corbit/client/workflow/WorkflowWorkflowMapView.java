/*
 * A map view whose initial container is a WorkflowMapSourceView bound to this view, and which,
 * like its pane, reports having sources.
 */
package se.obmevo.corbit.client.workflow;

import se.obmevo.corbit.client.workflow.control.WorkflowMapComponentView;
import se.obmevo.corbit.client.workflow.control.WorkflowMapSourceView;
import se.obmevo.corbit.client.workflow.control.WorkflowMapView;

public class WorkflowWorkflowMapView extends WorkflowMapView {

	@Override
	protected WorkflowMapComponentView createPaneInitialContainer() {
		return new WorkflowMapSourceView(this);
	}

	@Override
	protected boolean hasSources() {
		return true;
	}

}
