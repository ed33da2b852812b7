/*
 * Map view for the for-each action that starts from a WorkflowMapEmptyStartView container and
 * reports no sources, like its pane.
 */
package se.obmevo.corbit.setup.action;

import se.obmevo.corbit.client.workflow.control.WorkflowMapComponentView;
import se.obmevo.corbit.client.workflow.control.WorkflowMapView;

public class ActionForEachWorkflowMapView extends WorkflowMapView {
	
	@Override
	protected WorkflowMapComponentView createPaneInitialContainer() {
		return new WorkflowMapEmptyStartView();
	}
	
	@Override
	protected boolean hasSources() {
		return false;
	}
}
