package com.pelbera;

/**
 * Also supplies thread IDs through ThreadIDHolder, on top of the stop notice.
 */
public interface ThreadManager extends ThreadIDHolder {
	
	/**
	 * Notify when a thread quits running.
	 */
	public void threadStopped (PelberaThread thread);

}
