package com.pelbera.log;

import java.util.logging.Level;

/**
 * The interface of log method for internal use.
 */
public interface ILoggerExtension {

	/**
	 * This is the log method based on decorator mechanism that gives the root logger the possibility 
	 * to decide whether logging have be done or not. 
	 * The decorator is implemented as a method call that cannot be circumvented by variant implementation of the root logger.
	 * @param decorator Has no meaning, just a decorator to hinder abuse.
	 * @param level The logging level.
	 * @param strMessage The message to log.
	 * @param exc The exception to log.
	 */
	void log(ILogDecorator decorator, Level level, String strMessage, Throwable exc);
	
}
