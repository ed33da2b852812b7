/*
 * Upload job as the manager sees it: queued, started and checked by liveness and start state, with
 * logging through its request.
 */
package se.obmevo.www;

import se.obmevo.LogListener;

public interface IUploadThread extends LogListener {

    public String getName();

    public AHttpRequest getRequest();

    public Thread.State getState();

    public boolean isActive();

    public boolean isAlive();

    public boolean isStarted();

    public void start();
}
