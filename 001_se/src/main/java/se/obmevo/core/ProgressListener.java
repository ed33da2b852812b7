package se.obmevo.core;

import java.util.EventListener;

/**
 * lTotal may be used to compute a fraction, for example 512 of 2048 bytes gives 25 percent.
 */
public interface ProgressListener extends EventListener {
	/**
	 * Notification method for the listener.
	 * 
	 * @param src Reference to the object that reports the progress.
	 * @param lCurrent Current amount of progressed (for example bytes transferred)
	 * @param lTotal Total amount soon to be progressed (total bytes to be transferred)
	 */
	public void progress(  Object src, long lCurrent, long lTotal  );
}
