package com.pelbera;

import java.util.EventListener;

/**
 * Listener for models with progress info displayed.
 */
public interface ProgressListener extends EventListener {
	
	/**
	 * lDone and lTotal report progress for the given source, done out of total.
	 */
	public void progress(Object source, long lDone, long lTotal);
	
}
