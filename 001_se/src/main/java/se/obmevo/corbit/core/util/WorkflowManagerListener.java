/*
 * Callback contract that ServerWorkflowManager's fire methods call when a workflow is added,
 * changed or removed.
 */
package se.obmevo.corbit.core.util;

import java.util.EventListener;

import se.obmevo.corbit.core.ServerWorkflowModel;

public interface WorkflowManagerListener
        extends EventListener {

    public void workflowAdded(ServerWorkflowModel mod);

    public void workflowChanged(ServerWorkflowModel mod);

    public void workflowRemoved(ServerWorkflowModel mod);
}
