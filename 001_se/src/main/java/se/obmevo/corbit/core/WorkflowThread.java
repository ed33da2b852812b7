/*
 * Drives a workflow's running state from STARTING through an optional startup delay, counted down
 * in one-second steps, to RUNNING, where it checks each minute whether the license has expired,
 * then to STOPPING and finally STOPPED. The workflow is passed to LThread as the thread ID holder,
 * and getWorkflow casts it back. Any throwable is logged both to the workflow and to the general
 * log before the state is wound down.
 */
package se.obmevo.corbit.core;

import java.util.Calendar;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import se.obmevo.LThread;
import se.obmevo.corbit.common.StationRunningState;
import se.obmevo.corbit.service.util.CorbitServerUtil;
import se.obmevo.core.LUtil;

public class WorkflowThread extends LThread {

    // Time to wait before start
    private long mlStartupDelay;

    /**
     * lStartupDelay is in milliseconds; zero or below starts the workflow at once.
     */
    public WorkflowThread(int iThreadID, ServerWorkflowModel workflow, String strThreadClass, long lStartupDelay) {
        super(
                iThreadID,
                workflow,
                strThreadClass,
                "Workflow " + workflow.getVCID() + " " + workflow.getName(),
                CorbitServerUtil.getServer().getStationThreadGroup());
        mlStartupDelay = lStartupDelay;
    }

    public ServerWorkflowModel getWorkflow() {
        // The constructor passes the workflow as the thread ID holder, so this cast returns it.
        return (ServerWorkflowModel) getThreadIDHolder();
    }

    @Override
    public void runImpl() {
        getWorkflow().setRunningState(StationRunningState.STARTING);

        try {

            //
            // Delay startup
            //
            if (mlStartupDelay > 0) {
                getWorkflow().log(Level.FINE, "Workflow startup delay: ", mlStartupDelay, " ms");
            }
            // Stepwise sleep for 'delay time'/1 second
            for (long i = mlStartupDelay; i > 0; i -= 1000l) {
                // Example: a delay of 2500 ms reports 2500, 1500 and 500 ms to start and sleeps
                // three full seconds, so the wait is rounded up to whole seconds.
                getWorkflow().setTimeToStart(i);
                sleepAndCheck(1000);
            }
            getWorkflow().setRunningState(StationRunningState.RUNNING);

            // Main thread loop,
            // currently just waits and checks the license.
            while (true) {

                //
                // Check license (overhead)
                //
                if (CorbitServerUtil.getLicenseExpireDate() != null &&
                        Calendar.getInstance().getTime().after(CorbitServerUtil.getLicenseExpireDate())) {
                    // A null expiry date skips the check; otherwise the loop stops at most about
                    // one minute after the expiry moment.
                    getWorkflow().log(Level.WARNING, "Workflow stops: license expired");
                    break;
                }

                //
                // Sleep 1 minute
                //
                sleepAndCheck(60000);

            }
        } catch (Throwable e) {
            getWorkflow().log(Level.SEVERE, "Workflow error", e);
            LUtil.log(Level.SEVERE, "Workflow error", e);
        } finally {
            // Runs on every exit, including a normal stop on license expiry and an interruption.
            getWorkflow().setRunningState(StationRunningState.STOPPING);
            // Final set to stopped
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // STOPPED is posted to the Swing event thread and so is set after STOPPING,
                    // once earlier queued events have run.
                    getWorkflow().setRunningState(StationRunningState.STOPPED);
                }
            });
        }

    }

}
