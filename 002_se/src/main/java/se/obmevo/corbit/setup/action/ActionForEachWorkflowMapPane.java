/*
 * Workflow map pane for the for-each action that supplies ActionForEachWorkflowMapView as its view
 * and reports no sources.
 */
package se.obmevo.corbit.setup.action;

import se.obmevo.corbit.client.WorkflowMapPane;
import se.obmevo.corbit.client.workflow.control.WorkflowMapView;

public class ActionForEachWorkflowMapPane extends WorkflowMapPane {

	public ActionForEachWorkflowMapPane() {
		super();
	}

	@Override
	protected WorkflowMapView createPaneView() {
		return new ActionForEachWorkflowMapView();
	}

	@Override
	protected boolean hasSources() {
		return false;
	}
}
