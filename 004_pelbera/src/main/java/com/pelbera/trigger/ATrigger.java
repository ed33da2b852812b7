/*
 * Runs one check thread supplied by a subclass and keeps the listeners that subclasses notify.
 * ID_CHECK works as a generation number. startTrigger and each restart increment it and hand it to
 * the new thread. stopTrigger increments it without starting a thread, so a thread still carrying
 * the old number no longer matches. threadStopped restarts the check thread only when the stopped
 * thread's ID equals the current generation.
 */
package com.pelbera.trigger;

import com.pelbera.PelberaThread;
import com.pelbera.ThreadIDHolder;
import com.pelbera.ThreadManager;
import com.pelbera.util.LogUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

public abstract class ATrigger implements PelberaTrigger, ThreadManager {
    // Check thread:
    private final static String CLASS_CHECK = "check";
    /**
     * Starts at 0, and the pre-increment at startup means the first check thread gets ID 1.
     */
    private int ID_CHECK = 0;

    /** Listener list **/
    private EventListenerList mlstListener = null;
    // Workers:
    private PelberaThread mthrCheck;
    private Logger mlogger;

    /**
     * Constructor
     */
    public ATrigger(Logger logger) {
        super();
        mlogger = logger;
    }

    /**
     * @see com.pelbera.trigger.PelberaTrigger#addTriggerListener(com.pelbera.trigger.
     *      TriggerListener)
     */
    @Override
    public void addTriggerListener(TriggerListener listener) {
        getListenerList().add(TriggerListener.class, listener);
    }

    /**
     * @see com.pelbera.ThreadManager#getCurrentThreadID(String)
     */
    @Override
    public int getCurrentThreadID(String strThreadClass) {
        // Only the "check" class has a generation; any other name, including null, gives 0.
        if (CLASS_CHECK.equals(strThreadClass))
            return ID_CHECK;
        return 0;
    }

    /**
     * Return the list of listeners
     * 
     * @return the list of listeners
     */
    protected EventListenerList getListenerList() {
        // Created on first use, so adding, removing and notifying all work on this same list.
        if (mlstListener == null)
            mlstListener = new EventListenerList();
        return mlstListener;
    }

    public Logger getLogger() {
        return mlogger;
    }

    /**
     * @see com.pelbera.trigger.PelberaTrigger#removeTriggerListener(com.pelbera.trigger.
     *      TriggerListener)
     */
    @Override
    public void removeTriggerListener(TriggerListener listener) {
        getListenerList().remove(TriggerListener.class, listener);
    }

    /**
     * Creates a new check thread with the specified ID
     * 
     * @param iThreadID thread ID
     * @return the new check thread
     */
    protected abstract PelberaThread createNewCheckThread(int iThreadID, ThreadIDHolder manager, String strThreadClass);

    /**
     * Creates and starts a new check thread
     */
    private final void startNewCheckThread() {
        // ID_CHECK is incremented before the thread is created, so the thread carries the new
        // generation. For example, start gives 1, stop raises it to 2, and a later start gives 3.
        mthrCheck = createNewCheckThread(++ID_CHECK, this, CLASS_CHECK);
        mthrCheck.start();
    }

    @Override
    public void startTrigger() {
        startNewCheckThread();
    }

    @Override
    public void stopTrigger() {
        // Only the generation changes here. A thread still holding the old ID no longer matches in
        // threadStopped, so it is not restarted when it ends.
        ID_CHECK++;
        mthrCheck = null;
    }

    @Override
    public void threadStopped(PelberaThread thr) {
        // For example, after a stop has raised ID_CHECK to 2, a stopping thread with ID 1 is
        // ignored.
        if (thr.getLocalThreadID() == ID_CHECK) {
            LogUtil.log(getLogger(), Level.WARNING, "Trigger check thread stopped, restarts thread");
            startNewCheckThread();
        }
    }
}
