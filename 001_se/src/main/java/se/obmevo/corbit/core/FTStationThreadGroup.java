/*
 * Thread group for workflow threads. An uncaught error is logged as severe, and a failing
 * WorkflowThread is then interrupted rather than restarted.
 */
package se.obmevo.corbit.core;

import java.util.logging.Level;

import se.obmevo.core.LUtil;

public class FTStationThreadGroup extends ThreadGroup {

    //
    // PUBLIC CONSTRUCTORS

    public FTStationThreadGroup(ThreadGroup tgrp) {
        
        super(tgrp, "workflow thread group");
    }
    
    //
    // FROM ThreadGroup
    
    public void uncaughtException(Thread t, Throwable e) {

        LUtil.log(Level.SEVERE, "Uncaught error ("+e.getClass()+") in workflow thread: "+t, e);
        
        if (t instanceof WorkflowThread) {
            
            // interrupt the workflow thread
            //
            try {
            
                ((WorkflowThread)t).interrupt();
            }
            catch (Exception e2) {

                // An exception from the interrupt itself is logged together with the thread's
                // workflow and otherwise ignored.
                LUtil.log(Level.SEVERE, "Error when trying to interrupt workflow ("+((WorkflowThread)t).getWorkflow()+")", e2);
            }
        }
    }
}
