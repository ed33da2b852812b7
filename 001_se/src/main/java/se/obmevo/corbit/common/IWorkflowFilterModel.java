/*
 * Workflow component with pass, no-pass and pass-on connector UIDs.
 */
package se.obmevo.corbit.common;

// IWorkflowFilterModel interface
public interface IWorkflowFilterModel extends IWComponentModel {
    public String getConnectorNoPassUID();
    public String getConnectorPassUID();
    public String getConnectorPassonUID();
}
