/*
 * Workflow component that adds an action source, a pass-on connector UID, and whether the original
 * item is removed.
 */
package se.obmevo.corbit.common;

// IWorkflowActionModel interface
public interface IWorkflowActionModel extends IWComponentModel {
    public WorkflowActionSourceModel getActionSource();
    public String getConnectorPassonUID();
    public boolean willRemoveOriginalItem();
    public void setActionSource(WorkflowActionSourceModel model);
}
