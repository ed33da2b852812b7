/*
 * Log sink that reports which levels it accepts and receives messages, with or without a
 * throwable; it also holds a shared CSS style string.
 */
package se.obmevo;

import java.util.logging.Level;

public interface LogListener
{
	public static String CSS_DELETE = "margin-top:  2px; margin-bottom: 2px; background: #efefef; color: #8300ce;";

	public boolean isLogging(Level level);

	public void log(Level level, String str);

	public void log(Level level, String str, Throwable thrw);

}
