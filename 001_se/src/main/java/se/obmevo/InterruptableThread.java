/*
 * Callbacks a timeout watcher uses on the thread it watches: whether it is alive, logging, and the
 * timeout hook.
 */
package se.obmevo;

import java.util.logging.Level;

public interface InterruptableThread
{
	public boolean isAlive();

	public void log(Level level, String strMessage);

	public void threadTimeout();

}
