/*
 * Sets up application logging: the constructor starts at Level.ALL and installs CorbitLogFormatter
 * as LogFileHandler's default formatter, and setLogLevel copies each new level into LogUtil.
 */
package se.obmevo.corbit.common.util;

import com.pelbera.log.LogFileHandler;
import com.pelbera.util.LogUtil;

import java.util.logging.Level;

import se.obmevo.ALogManager;

/**
 * Extended LoggerManager for managing Logger objects.
 */
public class CorbitLoggerManager extends ALogManager {
	/**
	 * Default constructor.
	 */
	public CorbitLoggerManager() {
		super(Level.ALL, "");
		LogFileHandler.setDefaultFormatter(new CorbitLogFormatter());
	}

	/* (non-Javadoc)
	 * @see se.obmevo.ALogManager#setLogLevel(java.lang.String)
	 */
	@Override
	public void setLogLevel(String strLogLevel) {
		super.setLogLevel(strLogLevel);
		
		// Reads getLogLevel() only after the superclass call, so LogUtil gets the level as the
		// superclass stored it.
		LogUtil.setLogLevel(getLogLevel());
	}
}
