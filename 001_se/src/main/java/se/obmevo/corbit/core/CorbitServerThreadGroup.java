/*
 * Top-level thread group that also acts as the uncaught-exception handler. It prints the stack
 * trace, tries to post a runtime application error naming the thread to the server, and logs the
 * error as severe.
 */
package se.obmevo.corbit.core;

import com.pelbera.PelberaThreadGroup;

import java.util.logging.Level;

import se.obmevo.corbit.common.notification.FTError;
import se.obmevo.corbit.service.util.CorbitServerUtil;
import se.obmevo.core.LUtil;

public class CorbitServerThreadGroup extends PelberaThreadGroup implements Thread.UncaughtExceptionHandler {

    //
    // PUBLIC CONSTRUCTORS

    public CorbitServerThreadGroup() {
        
        super("Corbit");
    }
    
    //
    // IMPLEMENTING UncaughtExceptionHandler
    
    @Override
    public void uncaughtException(Thread t, Throwable e) {

        e.printStackTrace();
        
        // Any failure while notifying, even an Error, is ignored so the log line below still runs.
        try { CorbitServerUtil.getServer().addSystemNotification(new FTError(FTError.ERROR_APPLICATION_ERROR, FTError.AT_RUNTIME, t+": "+e.getMessage(), t)); } catch (Error|Exception e1) {}

        LUtil.log(Level.SEVERE, "Uncaught general error in "+t, e);
        
    }
}
