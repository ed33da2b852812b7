/*
 * Runs a countdown on its own thread and sets a flag once the full timeout passes without a reset.
 * resetTimeout restarts the count from the full value.
 */
package se.obmevo.core.ftp;

import se.obmevo.LThread;

public class FTPTimeoutThread extends LThread {

	private long mlTimeout;
	private boolean mfTimeout;
	private boolean mfReset;


	public FTPTimeoutThread(long lTimeout) {
		super("FTP Timeout");

		mlTimeout = lTimeout;
		mfTimeout = false;
	}


	public boolean isTimeout() {
		return mfTimeout;
	}


	public void resetTimeout() {
		mfReset = true;
	}


	@Override
	public void runImpl() {
		// Counts down in 25 ms steps, so 30000 ms takes 1200 steps; a reset restores the full
		// value at the next step. An interrupt ends the loop without setting the flag.
		long lSleep = mlTimeout;
		long lSleepInterval = 25;

		try {
			do {
				sleepAndCheck(lSleepInterval);
				lSleep -= lSleepInterval;

				if (mfReset) {
					mfReset = false;
					lSleep = mlTimeout;
				}

			} while (lSleep > 0);

			mfTimeout = true;
		} catch (InterruptedException e) {}
	}
}
