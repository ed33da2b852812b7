package com.pelbera.trigger;

/**
 * <code>PelberaTrigger</code> is an interface to listen for some type of data
 * being available.
 * 
 */
public interface PelberaTrigger {
    /**
     * Adds a <code>TriggerListener</code> to the list
     * 
     * @param listener TriggerListener
     */
    void addTriggerListener(TriggerListener listener);

    /**
     * Removes a <code>TriggerListener</code> from the list
     * 
     * @param listener TriggerListener
     */
    void removeTriggerListener(TriggerListener listener);

    /**
     * Starts watching for data; listeners are notified from the watcher thread, not the caller's.
     */
    void startTrigger();

    /**
     * Stops restarting the watcher so no further notifications follow once it ends.
     */
    void stopTrigger();
}
