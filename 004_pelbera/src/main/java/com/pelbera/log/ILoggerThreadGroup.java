package com.pelbera.log;

import java.util.logging.Logger;

/**
 * The interface to access the common logger that belongs to a thread group.
 */
public interface ILoggerThreadGroup {
	
	/**
	 * Gets the logger of a thread group.
	 * @return The logger that  belongs to a thread group.
	 */
	Logger getLogger();
	
}
