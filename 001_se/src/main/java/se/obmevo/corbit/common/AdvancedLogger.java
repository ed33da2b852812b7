/*
 * Adapts a java.util.logging Logger to LogListener, forwarding each message through LogUtil.
 */
package se.obmevo.corbit.common;

import com.pelbera.util.LogUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import se.obmevo.LogListener;

public class AdvancedLogger implements LogListener {
	private Logger mlogger;

	public AdvancedLogger(Logger logger) {
		mlogger = logger;
	}

	public Logger getLogger() {
		return mlogger;
	}

	@Override
	public boolean isLogging(Level level) {
		// Compares against LogUtil's global level, not this logger's own level, e.g. WARNING (900)
		// passes when the global level is INFO (800).
		if (level.intValue() >= LogUtil.getLogLevel().intValue()) { return true; }

		return false;
	}

	@Override
	public void log(Level level, String strMessage) {
		log(level, strMessage, null);
	}

	@Override
	public void log(Level level, String strMessage, Throwable throwable) {
		LogUtil.log(getLogger(), level, strMessage, throwable);
	}
}
