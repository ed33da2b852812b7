/*
 * Logging helper for a workflow component. It holds a workflow, exposes a Logger and log folder,
 * logs leveled varargs messages, and has a cleanup step.
 */
package se.obmevo.corbit.common;

import java.util.logging.Level;
import java.util.logging.Logger;

public interface IWComponentLogUtil {
    public abstract void cleanup();
    
    public abstract String getLogFolder();
    
    public abstract Logger getLogger();
    
    public abstract IWorkflowModel getWorkflow();
    
    public void log(Level level, Object...o);
    
    public abstract void setWorkflow(IWorkflowModel wfModel);
}
