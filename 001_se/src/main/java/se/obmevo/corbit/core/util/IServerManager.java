/*
 * Combines ILogDecorator with varargs logging at a level, the underlying Logger, and its ID.
 */
package se.obmevo.corbit.core.util;

import com.pelbera.log.ILogDecorator;

import java.util.logging.Level;
import java.util.logging.Logger;

public interface IServerManager extends ILogDecorator {

	public void log(Level level, Object... o);
	
	public Logger getLogger();
	
	public String getLoggerID();
	
	
}
