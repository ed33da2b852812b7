/*
 * Base for a long-running service that owns one worker thread and one logger, both created lazily
 * on first use. start, stop, restart and serviceCommand drive the thread's life cycle. start
 * launches the current thread, or a fresh one if the old one has terminated. stop interrupts the
 * thread, lets the subclass react through threadClosing, then drops it so the next getThread
 * builds a new one. Subclasses supply the thread, the log location and the service name.
 */
package se.obmevo.corbit.core.service;

import java.util.logging.Level;

import se.obmevo.LService;
import se.obmevo.LogListener;
import se.obmevo.corbit.common.FTLogger;
import se.obmevo.core.LUtil;

public abstract class ACorbitService implements LogListener, LService {

	private FTLogger mlogger;
	private ACorbitServiceThread mthr;

	protected abstract ACorbitServiceThread createThread();

	/**
	 * Built on the first call from the subclass's log ID, folder and file name, so those getters
	 * must already work by then; later calls reuse the same logger.
	 */
	public FTLogger getLogger() {
		if(mlogger == null) {
			mlogger = new FTLogger(getLogID(), getLogFolder(), getLogFileName());
		}
		return mlogger;
	}

	public abstract String getLogID();
	public abstract String getLogFolder();
	public abstract String getLogFileName();

	public ACorbitServiceThread getThread() {
		if(mthr == null) {
			mthr = createThread();
		}
		return mthr;
	}

	public abstract String getServiceName();

	/**
	 * Level checks go to the global LUtil setting, not to this service's own logger.
	 */
	public boolean isLogging(Level level) {
		return LUtil.isLogging(level);
	}

	public void log(Level level, String strMessage) {
		log(level, strMessage, null);
	}

	public void log(Level level, String strMessage, Throwable t) {
		if(getLogger() != null) {
			getLogger().log(level, strMessage, t);
		}
	}

	/**
	 * Runs stop and then start; because stop drops the thread, start always gets a newly created
	 * one.
	 */
	public void restart() {
		if(isLogging(Level.INFO)) {
			LUtil.log(Level.INFO, new StringBuilder().append("Restarts service <b>").append(getServiceName()).append("</b>...").toString());
		}
		stop();
		start();
		if(isLogging(Level.FINE)) {
			LUtil.log(Level.FINE, new StringBuilder().append("Service <b>").append(getServiceName()).append("</b> is fully restarted").toString());
		}
	}

	/**
	 * Any other command value falls through the switch and does nothing.
	 */
	public void serviceCommand(int iCommand) {
		// 0 = stop, 1 = start, 10 = restart
		switch(iCommand) {
		case STOP:
			stop();
			break;
		case START:
			start();
			break;
		case RESTART:
			restart();
			break;
		}
	}

	public void start() {
		if(getThread().isAlive()) {
			if(isLogging(Level.WARNING)) {
				log(Level.WARNING, new StringBuilder().append("Trying to start service <b>").append(getServiceName()).append("</b> but an instance is already running").toString());
			}
			return;
		}
		if(isLogging(Level.INFO)) {
			LUtil.log(Level.INFO, new StringBuilder().append("Starts service <b>").append(getServiceName()).append("</b>...").toString());
		}
		// A Java thread cannot be started twice, so a finished thread is discarded and getThread
		// creates a new one.
		if(getThread().getState() == Thread.State.TERMINATED) {
			mthr = null;
		}
		getThread().start();
		if(isLogging(Level.FINE)) {
			LUtil.log(Level.FINE, new StringBuilder().append("Service <b>").append(getServiceName()).append("</b> is started").toString());
		}
	}

	public void stop() {
		if(isLogging(Level.INFO)) {
			LUtil.log(Level.INFO, new StringBuilder().append("Stops service <b>").append(getServiceName()).append("</b>...").toString());
		}
		// If no thread exists yet, getThread creates one here only so it can be interrupted and
		// thrown away.
		getThread().interrupt();
		threadClosing(getThread());
		mthr = null;
		if(isLogging(Level.FINE)) {
			LUtil.log(Level.FINE, new StringBuilder().append("Service <b>").append(getServiceName()).append("</b> is stopped").toString());
		}
	}

	protected abstract void threadClosing(ACorbitServiceThread thr);
}
