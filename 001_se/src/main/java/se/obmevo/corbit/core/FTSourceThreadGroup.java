/*
 * Thread group for source threads. An uncaught error is logged as severe, and when the failing
 * thread is a SourceThread, its source is restarted for its workflow through the source utility.
 */
package se.obmevo.corbit.core;

import java.util.logging.Level;

import se.obmevo.core.LUtil;

public class FTSourceThreadGroup extends ThreadGroup {

    //
    // PUBLIC CONSTRUCTORS

    public FTSourceThreadGroup(ThreadGroup tgrp) {
        
        super(tgrp, "source thread group");
    }
    
    //
    // FROM ThreadGroup
    
    public void uncaughtException(Thread t, Throwable e) {

        LUtil.log(Level.SEVERE, "Uncaught error ("+e.getClass()+") in source thread: "+t+": "+e.getMessage(), e);
        
        if (t instanceof SourceThread) {
            
            // restart the source thread!
            //
            try {

                LUtil.log(Level.SEVERE, "Restarting source "+t);
                
                CorbitServer.getSourceUtil().restartSource(((SourceThread)t).getWorkflow(), ((SourceThread)t).getSource());
            }
            catch (Exception e2) {

                // A failed restart is only logged; nothing tries the restart again.
                LUtil.log(Level.SEVERE, "Error when trying to restart source ("+((SourceThread)t).getSource()+")", e2);
            }
        }
    }
}
