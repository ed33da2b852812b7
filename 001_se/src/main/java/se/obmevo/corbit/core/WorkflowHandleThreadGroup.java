package se.obmevo.corbit.core;

import java.util.logging.Level;

import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.core.LUtil;

/**
 * Thread group for workflow handle threads.
 * <p/>
 */
public class WorkflowHandleThreadGroup extends ThreadGroup {
    /**
     * The workflow argument is not used; all groups share the main thread group as parent and the
     * same name.
     */
    public WorkflowHandleThreadGroup(IWorkflowModel workflow) {
        super((ThreadGroup) LUtil.get("App.mainThreadGroup"), "Workflow handle thread group");
    }

    /**
     * Logs uncaught errors of threads in this group.
     *
     * @param t Thread
     * @param e Exception
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Errors are only logged; the failing thread still ends.
        LUtil.log(Level.SEVERE, "Uncaught error in workflow handle thread: " + t, e);
    }
}
