/*
 * Declares a lookup that returns an integer ID for a thread name.
 */
package com.pelbera;

public interface ThreadIDHolder {

	int getCurrentThreadID(String threadName);
	
}
