/*
 * Worker thread behind an ACorbitService. runImpl sets the service up, starts it, idles until
 * interrupted, and always tears it down afterwards. Logging is forwarded to the owning service.
 */
package se.obmevo.corbit.core.service;

import java.util.logging.Level;

import se.obmevo.LThread;
import se.obmevo.LogListener;

public abstract class ACorbitServiceThread extends LThread implements LogListener {

	private ACorbitService mservice;
	private boolean mfRunning;

	public ACorbitServiceThread(ACorbitService service) {
		// The thread takes the service's name as its own name.
		super(service.getServiceName());
		mservice = service;
	}

	protected abstract void doSetup() throws Exception;

	protected abstract void doStart() throws Exception;

	protected abstract void doStop();

	public ACorbitService getService() {
		return mservice;
	}

	public boolean isLogging(Level level) {
		return getService() == null ? false : getService().isLogging(level);
	}

	public boolean isRunning() {
		return mfRunning;
	}

	public void log(Level level, String strMessage) {
		log(level, strMessage, null);
	}

	public void log(Level level, String strMessage, Throwable t) {
		if(getService() != null) {
			getService().log(level, strMessage, t);
		}
	}

	protected final void runImpl() throws InterruptedException {
		// With a 15000 ms sleep and a 120000 ms log delay, the status line is written after every
		// 8 sleeps, roughly every two minutes.
		long lSleep = 15000;
		long lLogDelayTime = 120000;
		long lTimeToLog = 0;

		if(isLogging(Level.INFO)) {
			log(Level.INFO, "Service is setting up...");
		}
		// Interruption ends the loop only through sleep, or through a setup or start step that
		// throws InterruptedException; any other failure is logged as SEVERE.
		try {
			try {
				doSetup();
				if(isLogging(Level.INFO)) {
					log(Level.INFO, "Service is starting...");
				}
				doStart();
				setRunning(true);
				if(isLogging(Level.INFO)) {
					log(Level.INFO, "Service is running");
				}

				// Sleep until interrupted, logging the status periodically
				lTimeToLog = lLogDelayTime;
				while(true) {
					sleep(lSleep);
					lTimeToLog -= lSleep;
					if(lTimeToLog <= 0) {
						if(isLogging(Level.INFO)) {
							log(Level.INFO, "Service status: running");
						}
						lTimeToLog = lLogDelayTime;
					}
				}

			} catch (InterruptedException iex) {
				if(isLogging(Level.INFO)) {
					log(Level.INFO, "Service is interrupted and is shutting down...", iex);
				}
			} catch (Throwable th) {
				if(isLogging(Level.SEVERE)) {
					log(Level.SEVERE, "Service experienced an error and is shuting down...", th);
				}
			}
		} finally {
			// doStop runs even when setup or start failed; errors from it are swallowed so that
			// setRunning(false) still runs.
			try {
				doStop();
			} catch (Exception e) {
			}
			try {
				setRunning(false);
			} catch (Exception e) {
			}
		}
	}

	private void setRunning(boolean fRunning) {
		// A repeated value is ignored, so "stopped" is logged only if the service had reached
		// running.
		if (isRunning() == fRunning) {
			return;
		}
		mfRunning = fRunning;
		if(fRunning) {
			if(isLogging(Level.INFO)) {
				log(Level.INFO, "Service is started");
			}
		} else {
			if(isLogging(Level.INFO)) {
				log(Level.INFO, "Service is stopped");
			}
		}
	}
}
