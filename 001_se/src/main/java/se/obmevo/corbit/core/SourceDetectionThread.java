/*
 * Runs as a background thread in the server's source thread group and asks the server's source
 * utility to check sources about every 100 ms until it is interrupted.
 */
package se.obmevo.corbit.core;

import com.pelbera.util.LogUtil;

import java.util.logging.Level;

import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.service.util.CorbitServerUtil;

/**
 * Daemon thread that repeatedly checks all sources until interrupted.
 */
public class SourceDetectionThread extends Thread {

	private ServerWorkflowModel mworkflow;

	public AWorkflowSourceModel msource;

	
	public SourceDetectionThread() {
		super((CorbitServerUtil.getServer()).getSourceThreadGroup(), "Source detection handler");
		// As a daemon, this thread does not keep the JVM running.
		setDaemon(true);
	}

	private void checkSources() {
		CorbitServer.getSourceUtil().checkSources();
	}

	@Override
	public void run() {
		long lScanCountdown = 120000L; // Two minutes
		long lSleepInterval = 100;
		try {
			/*
			 * Check the sources every sleep interval
			 */
			LogUtil.log(Level.INFO, "Starts source detection thread");
			do {
				// An interrupt during checkSources leaves the interrupt flag set, so the next
				// sleep throws at once and the loop ends.
				Thread.sleep(lSleepInterval); // 100 ms
				lScanCountdown -= lSleepInterval;
				this.checkSources();
				if (lScanCountdown <= 0)
					lScanCountdown = 120000L; // Two minutes
			} while (true);
		} catch (InterruptedException e) {
			LogUtil.log(Level.INFO, "Ends source detection thread");
		}
	}
}
