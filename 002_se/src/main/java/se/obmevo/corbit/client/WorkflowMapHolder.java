/*
 * Declares a contract for exposing a WorkflowMapModel and triggering a save.
 */
package se.obmevo.corbit.client;

import se.obmevo.corbit.common.WorkflowMapModel;

public interface WorkflowMapHolder {

	void workflowMapHolderSave();

	WorkflowMapModel getWorkflowMap();
}
