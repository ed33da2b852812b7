package se.obmevo;

import java.util.logging.Level;

/**
 * Watchdog that waits a timeout and then notifies the watched thread if it is still alive.
 */
public class InterruptThread extends Thread
{
	public InterruptThread(final InterruptableThread thr, final long lTimeout)
	{
		mthrSource = thr;
		mlTimeout = lTimeout;
	}

	public InterruptableThread getSourceThread()
	{
		return mthrSource;
	}

	public long getTimeout()
	{
		return mlTimeout;
	}

	public void run()
	{
		long lTimeout = getTimeout();
		long lSleep = 200L;
		while (lTimeout > 0)
		{
			try
			{
				// The timeout is reduced after sleeping, e.g. 500 ms sleeps 200, 200, 100; an
				// exception from sleep does not end the wait.
				sleep(Math.min(lSleep, lTimeout));
				lTimeout -= lSleep;

			}
			catch (Exception ex)
			{
			}
		}
		if (getSourceThread() != null && getSourceThread().isAlive())
		{
			// Reports whole seconds, so 1500 ms is logged as 1 second.
			getSourceThread().log(Level.INFO, "Thread timeout after " + (getTimeout() / 1000L) + " seconds");
			getSourceThread().threadTimeout();
		}
	}

	private InterruptableThread mthrSource;
	private long mlTimeout;
}
