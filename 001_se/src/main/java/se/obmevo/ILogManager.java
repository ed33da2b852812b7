/*
 * Log manager that is also a LogListener: it gets loggers by name, group and subject, logs with
 * those same keys, closes loggers by name and shuts down.
 */
package se.obmevo;

import java.util.logging.Level;
import java.util.logging.Logger;

public interface ILogManager extends LogListener
{
	void closeLogger(String strName);

	Logger getLogger(String strName, String strGroup, String strSubject);

	void log(String strName, String strGroup, String strSubject, Level level, String strMessage);

	void log(String strName, String strGroup, String strSubject, Level level, String strMessage, Throwable thrwExc);

	void shutdown();

}
