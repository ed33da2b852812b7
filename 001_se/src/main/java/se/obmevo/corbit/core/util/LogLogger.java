/*
 * Adapts a java.util.logging Logger to LogListener, forwarding messages with an optional
 * Throwable, while the level check is delegated to LUtil rather than the wrapped logger.
 */
package se.obmevo.corbit.core.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import se.obmevo.LogListener;
import se.obmevo.core.LUtil;

public class LogLogger implements LogListener {

	private Logger mlogger;
	
	public LogLogger(Logger logger) {
		mlogger = logger;
	}
	
	
	@Override
	public boolean isLogging(Level level) {
		return LUtil.isLogging(level);
	}

	@Override
	public void log(Level level, String strMessage) {
		this.log(level, strMessage, null);
	}

	@Override
	public void log(Level level, String strMessage, Throwable t) {
		// A null logger silently drops every message.
		if(mlogger != null) {
			mlogger.log(level, strMessage, t);
		}
		
	}

}
