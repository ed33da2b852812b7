/*
 * Logs through the shared logger manager and also forwards each WARNING or SEVERE message, with
 * its throwable, to the client's debug view as a log record.
 */
package se.obmevo.corbit.client;

import java.util.logging.Level;

import se.obmevo.corbit.common.util.CorbitLoggerManager;

public class CorbitClientLoggerManager extends CorbitLoggerManager {
	
	private static final long	serialVersionUID	= 1L;
	
	@Override
	public void log(String strLogID, String strFolder, String strFileName, Level level, String strMessage, Throwable t) {
		
		super.log(strLogID, strFolder, strFileName, level, strMessage, t);
		
		if (level == Level.WARNING || level == Level.SEVERE) {
			CorbitClient.debug(DebugScene.createLogRecord(level, strMessage, t));
		}
	}
	
}
