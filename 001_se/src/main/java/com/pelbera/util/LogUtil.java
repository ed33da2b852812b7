/*
 * Manages java.util.logging loggers that write HTML log files into a dated folder tree, and builds
 * HTML fragments for their messages. addLogger registers a logger under a LoggerID; resetLogger
 * then removes its handlers and attaches a LogFileHandler at a path built by getFullLogFilePath. A
 * Swing timer, started when the class loads, checks the date each minute and rebuilds every
 * handler when the day changes, and changing the log level property also rebuilds them. log sends
 * a message to the logger of the nearest ILoggerThreadGroup or to the common logger, and copies
 * SEVERE messages to the common logger. setFolderManager must be called before loggers are added,
 * or no file handler is attached.
 */
package com.pelbera.util;

import com.pelbera.log.ILogDecorator;
import com.pelbera.log.ILoggerExtension;
import com.pelbera.log.ILoggerThreadGroup;
import com.pelbera.log.LogFileHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.swing.Timer;

public class LogUtil {
	
	/**
	 * Supplies the root log folder; while it is null, getFullLogFilePath returns null and loggers
	 * get no file handler.
	 */
	private static IFolderManager mmgrFolder;
	private static Logger mloggerCommon;

	/**
	 * Every access to the map synchronizes on the map itself; the key keeps the path and file name
	 * so that resetAllLoggers can rebuild each file path.
	 */
	private static Map<LoggerID, Logger> mmapLogger;
	/**
	 * Caches the date seen when the loggers were last reset.
	 */
	private static String mstrCurrentDate;
	private static Timer mtimer;
	
	private static ObjectProperty<Level> mpropLogLevel;
	
    public enum CSS_CLASS{
        DELETE ("bg-danger");
        
        private String mstrClassName;
        private CSS_CLASS( String strClassName ) {
        	mstrClassName = strClassName;
        }
        
        public String getCSSClass() {
        		return mstrClassName;
        }
    }
	
	static {
		// The Swing Timer fires its action on the event dispatch thread.
		getResetLoggersTimer().start();
	}
	
	/**
	 * Adds a logger
	 *
	 * @param strID
	 * @param strFilePath
	 * @param strFileName
	 * @return Logger
	 */
	public final static Logger addLogger( String strID, String strFilePath, String strFileName ) {

		// Logger.getLogger returns the same instance for the same name, so repeated calls with one
		// ID reset the same logger.
		Logger logger = Logger.getLogger( strID );
		
		// A null path or file name becomes empty, and the file name is escaped; fEnsureUnique is
		// true, so a name whose file already exists today gets a "#n" suffix.
		resetLogger( logger, getLogLevel(), strFilePath == null ? "" : strFilePath, 
				strFileName == null ? "" : StringUtil.fileNameEscape( strFileName, true ), true );
		
		synchronized( getLoggers() ) {
			// LoggerID uses identity equality, so each call adds a new map entry, even for an ID
			// already present.
			getLoggers().put( new LoggerID( strID, strFilePath, strFileName ), logger );
		}
		return logger;
	}

	/**
	 * Creates the common logger
	 *
	 * @return Logger
	 */
	private final static Logger createCommonLogger() {
		// Writes to "<log folder>/<today>/general/app_%g.%u.html".
		return addLogger( "com.pelbera.util.LogUtil.common", "general", "app" );
	}
	
	/**
	 * Only the message is HTML-escaped; class, method and file names are inserted raw, and a
	 * negative line number, which means it is unknown, is printed as is.
	 */
	public static String createExceptionString( final Throwable e ) {
		if ( e == null )
			return "";
		StringBuffer str = new StringBuffer();
		str.append( "<div class=\"danger\">" );
		str.append( StringUtil.htmlEscape( e.getMessage() ) );
		str.append( "<table class=\"table table-sm table-condensed table-striped\"><thead><tr><th>Class</th><th>Method</th><th>Line</th><th>File</th></tr></thead><tbody>" );
		
		for( StackTraceElement trace : e.getStackTrace() ){
			str.append( "<tr>" );
			str.append("<td>").append( trace.getClassName()).append( "</td>" );
			str.append("<td>").append( trace.getMethodName()).append( "</td>" );
			str.append("<td>").append( trace.getLineNumber()).append( "</td>" );
			str.append("<td>").append( trace.getFileName()).append( "</td>" );
			str.append( "</tr>" );
		}
		str.append("</tbody></table>");
		str.append("</div>");
		return str.toString();
	}
	
	/**
	 * The title cell spans the widest row; iMaxCol starts at 1, so with no rows the header still
	 * spans one column, and shorter rows are not padded.
	 */
	public static String createLogSimpleHTMLTable( final String strTitle, final String strClassTitle, final String[]... rgstrRow ) {
		StringBuffer str = new StringBuffer();
		int iMaxCol = 1;
		str.append( "<table class=\"table table-sm table-condensed\">" );
		for( String[] strRow : rgstrRow ) {
			iMaxCol = Math.max( iMaxCol, strRow.length );
		}
		str.append("<thead><tr class=\"").append( strClassTitle == null ? "" : strClassTitle ).append( "\"><th colspan=\"" ).append( iMaxCol ).append("\">" );
		str.append( StringUtil.htmlEscape( strTitle ) );
		str.append( "</th></tr></thead>" );
		str.append("<tbody>");
		for ( String[] strRow : rgstrRow ) {
			str.append( "<tr>" );
			for ( String strCell : strRow ) {
				str.append( "<td>" );
				str.append( StringUtil.htmlEscape( strCell ) );
				str.append( "</td>" );
			}
			str.append( "</tr>" );
		}
		str.append( "</tbody>" );
		str.append( "</table>" );
		return str.toString();
	}
	
	/**
	 * Gets the common logger
	 *
	 * @return Logger
	 */
	public static Logger getCommonLogger() {
		if (mloggerCommon == null) {
			mloggerCommon = createCommonLogger();
		}
		return mloggerCommon;
	}

	private static String getCurrentDate() {
		if (mstrCurrentDate == null) {
			// Stays cached until resetAllLoggers clears it.
			mstrCurrentDate = CommonUtil.getTime("yyyy-MM-dd");
		}
		return mstrCurrentDate;
	}

	/**
	 * Gets the current thread logger
	 *
	 * @return Logger
	 */
	public static Logger getCurrentThreadLogger() {
		// Retrieve the current thread group
		ThreadGroup thrgrp = Thread.currentThread().getThreadGroup();
		// Walks from the current group up to the root, so the innermost ILoggerThreadGroup wins
		// over any outer one.
		while (thrgrp != null) {
			if (thrgrp instanceof ILoggerThreadGroup) {
				// This thread group is an instance derived from ILoggerThreadGroup, returns
				// its logger
				return ((ILoggerThreadGroup) thrgrp).getLogger();
			}
			thrgrp = thrgrp.getParent();
		}
		// A null result makes log fall back to the common logger.
		return null;
	}

	private static IFolderManager getFolderManager() {
		return mmgrFolder;
	}

	public final static String getFullLogFilePath( String strSubPath, final String strFileName ) {
		// Takes today's date rather than the cached one, so a path built before the timer's reset
		// still lands in today's folder.
		String strDate = CommonUtil.getTime( "yyyy-MM-dd" );
		
		File fileTmp = getLogFolder();
		String strPath = null;
		if ( fileTmp != null ) {
			fileTmp = new File( fileTmp, strDate );
			fileTmp = new File( fileTmp, StringUtil.fileNameEscape( strSubPath, false, "_", true ) );
			// Creates the date folder and the sub folder; its boolean result is not checked.
			fileTmp.mkdirs();
			// %g and %u are placeholders in the FileHandler pattern syntax for generation and
			// unique number; for example, file name "app" gives "app_%g.%u.html".
			fileTmp = new File( fileTmp, StringUtil.fileNameEscape( strFileName, false, "_", false ) + "_%g.%u.html" );
			strPath = fileTmp.getPath();
		}
		strDate = null;
		fileTmp = null;
		return strPath;
	}
	
	public final static File getLogFolder() {
		if ( getFolderManager() != null  ) {
			return getFolderManager().getLogFolder();
		}
		return null;
	}

	/**
	 * If several entries share an ID, the path returned depends on HashMap iteration order.
	 */
	public static String getLoggerFileParent( String strID ) {
		synchronized ( getLoggers() ){
			for ( LoggerID lid : getLoggers().keySet() ) {
				if ( lid.getID().equals( strID ) ) {
					return lid.getFilePath();
				}
			}
		}
		return null;
	}
	
	private static Map<LoggerID, Logger> getLoggers() {
		if ( mmapLogger == null ) {
			mmapLogger = new HashMap<LoggerID, Logger>();
		}
		return mmapLogger;
	}
	
	public static Level getLogLevel() {
		return logLevelProperty().get();
	}
	
	public static String getLogLevelClass( final Level level ) {
		// For example, INFO gives "level-info", SEVERE gives "danger" and WARNING gives "warning".
		String strClass = level.getName().toLowerCase();
		if ( "info".equals( strClass ) )
			strClass = "level-info";
		else if ( "severe".equals( strClass ) ){
			strClass = "danger";
		}
		return strClass;
	}
	
	private static Timer getResetLoggersTimer() {
		if ( mtimer == null ) {
			// Fires every 60 seconds; the 5 ms initial delay makes the first check run almost at
			// once after start.
			mtimer = new Timer( 60000, new ActionListener() {
				@Override
				public void actionPerformed( final ActionEvent e ) {
					String strDate = CommonUtil.getTime("yyyy-MM-dd");
					// When the date changes, reset all loggers on the same level.
					if ( ! getCurrentDate().equals( strDate ) ) {
						// A null level keeps each logger's current level.
						resetAllLoggers( null );
					}
				}
			});
			mtimer.setInitialDelay( 5 );
		}
		return mtimer;
	}
	
	/**
	 * Logs the messages
	 *
	 * @param level
	 * @param rgMessage
	 */
	public static void log( final Level level, Object... rgMessage ) {
		// The cast picks this overload, since a bare null would match both the Logger and the
		// ILogDecorator versions.
		log( (ILogDecorator) null, level, rgMessage );
	}
	
	public static void log( final Logger logger, final Level level, Object... rgMessage ) {
		log( logger, null, level, rgMessage );
	}
	
	/**
	 * Logs the messages
	 *
	 * @param logDecorator
	 * @param level
	 * @param rgMessage
	 */
	public static void log( final ILogDecorator logDecorator , final Level level, Object... rgMessage ) {
		Logger logger = getCurrentThreadLogger();
		log( logger, logDecorator, level, rgMessage );
		logger = null;
	}
	
	public static void log( Logger logger, final ILogDecorator logDecorator, final Level level, Object... rgMessage ) {
		 
		Logger loggerFinal = logger != null ? logger : getCommonLogger();
		
		boolean fLogged = false;
		
		// The level is checked before the message is built, so rejected messages cost no
		// formatting.
		if ( loggerFinal != null && loggerFinal.isLoggable(level) ) {
			
			StringBuffer str = new StringBuffer();
			Throwable e = null;
			final int iM = rgMessage == null ? 0 : rgMessage.length;
			for (int i = 0; i < iM; i++) {
				if (rgMessage[i] != null) {
					// Only the last Throwable is kept; other values are joined without separators
					// and nulls are skipped, so ("a", 5, ex) gives the text "a5" with ex attached.
					if (rgMessage[i] instanceof Throwable) {
						e = (Throwable) rgMessage[i];
					} else {
						str.append(rgMessage[i].toString());
					}
				}
			}

			StackTraceElement[] stackTraceElements = null;
			if (Level.FINEST.equals(level)) {
				// At FINEST, the first 15 frames of the current thread are appended; frame 0 is
				// normally getStackTrace itself.
				stackTraceElements = Thread.currentThread().getStackTrace();
				str.append("<div>Thread history<ol>"); //$NON-NLS-1$
				final int iMTrace = Math.min(15, stackTraceElements.length);
				for (int i = 0; i < iMTrace; i++) {
					str.append("<li>").append( i+1 ).append(": ").append(stackTraceElements[i].getClassName()).append(" ") //$NON-NLS-1$
							.append(stackTraceElements[i].getMethodName()).append(" ") //$NON-NLS-1$
							.append(stackTraceElements[i].getLineNumber());
				}
				str.append("</ol></div>");
			}

			if ( loggerFinal instanceof ILoggerExtension ) {
				( (ILoggerExtension) loggerFinal ).log( logDecorator, level, str.toString(), e );
			}else {
				loggerFinal.log( level, str.toString(), e );
			}
			
			str = null;
			e = null;
			
			fLogged = true;
		}
		
		// Severe messages also go to the common logger unless already logged there
		if ( level == Level.SEVERE && getCommonLogger() != null && ! getCommonLogger().equals( loggerFinal ) ) {
			log( getCommonLogger(), logDecorator, level, rgMessage );
		}
	}
	
	public static ObjectProperty<Level> logLevelProperty() {
		if ( mpropLogLevel == null ) {
			mpropLogLevel = new SimpleObjectProperty<Level>();
			// Default is WARNING; the listener is added after this set, so the default does not
			// trigger a reset.
			mpropLogLevel.set( Level.WARNING );
			
			mpropLogLevel.addListener( ( observable, oldValue, newValue ) -> {
				// Rebuilds every logger's handlers as well as setting the new level.
				LogUtil.resetAllLoggers( getLogLevel() );
			} );
			
		}
		return mpropLogLevel;
	}
	
	/**
	 * Removes the logger with the given ID
	 *
	 * @param strID
	 */
	public final static void removeLogger( final String strID ) {
		Logger logger = null;
		synchronized ( getLoggers() ) {
			// Removes only the first entry matching the ID; other entries with the same ID stay in
			// the map.
			for ( LoggerID lid : getLoggers().keySet() ) {
				if ( lid.getID().equals( strID ) ) {
					logger = getLoggers().remove( lid );
					break;
				}
			}
		}
		if (logger != null) {
			// Logged while the handlers are still attached, so it can still reach the file if
			// FINER is enabled.
			logger.log(Level.FINER, "Releasing logger");
			Handler[] rghandler = logger.getHandlers();
			final int iM = rghandler == null ? 0 : rghandler.length;
			for (int i = 0; i < iM; i++) {
				// Removal and close are each guarded on their own, so one failing handler does not
				// stop the rest.
				try {
					logger.removeHandler(rghandler[i]);
				} catch (Exception e) {
					// To do nothing
				}
				try {
					rghandler[i].close();
				} catch (Exception e) {
					// To do nothing
				}
			}
			rghandler = null;
		}
		
		logger = null;
	}
	
	/**
	 * Resets all the loggers with new files, to the given level or, if null, their current one
	 * 
	 * @param level
	 */
	private static void resetAllLoggers( final Level level ) {
		// Cleared so the next getCurrentDate caches the new date; otherwise the timer would see a
		// stale date and reset on every tick.
		mstrCurrentDate = null;
		synchronized ( getLoggers() ) {
			Logger logger = null;
			for ( LoggerID lid : getLoggers().keySet() ) {
				logger = getLoggers().get( lid );
				// fEnsureUnique is false here, so a rebuilt handler reuses the registered name
				// without adding a "#n" suffix.
				resetLogger( logger, level == null ? logger.getLevel() : level, lid.getFilePath(), lid.getFileName(), false );
			}
			logger = null;
		}
	}
	
	private final static void resetLogger( final Logger logger, final Level level, final String strFilePath, final String strFileName, final boolean fEnsureUnique ) {
		Handler[] rghandler = null;
		if (logger != null) {
			try {
				rghandler = logger.getHandlers();
				final int iM = rghandler == null ? 0 : rghandler.length;
				for (int i = 0; i < iM; i++) {
					// Only FileHandlers are closed explicitly; other handler types are only
					// detached.
					if (rghandler[i] instanceof FileHandler) {
						((FileHandler) rghandler[i]).close();
					}
					logger.removeHandler(rghandler[i]);
				}
				
				String strPath = getFullLogFilePath( strFilePath, strFileName );
				int iIndex = 2;
				// Adds "#2", "#3" and so on until the path is free. For example, "app_%g.%u.html"
				// becomes "app#2_%g.%u.html" when "app_0.0.html" exists. The %g and %u patterns
				// are checked as 0.
				while( fEnsureUnique && strPath != null && new File( strPath.replace( "%g", "0" ).replace( "%u", "0" ) ).exists() ) {
					strPath = getFullLogFilePath( strFilePath, strFileName + "#" + iIndex );
					iIndex++;
				}
				
				
				// A null path leaves the logger with no handlers and its level unchanged.
				if ( strPath != null ) {
					logger.addHandler( new LogFileHandler( strPath ) );
					logger.setLevel( level );
				}
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		rghandler = null;
	}
	
	public static void setFolderManager(IFolderManager mgrFolder ) {
		mmgrFolder = mgrFolder;
	}

	public static void setLogLevel( final Level level ) {
		logLevelProperty().set( level );
	}
	
	/**
	 * Shuts down all the loggers
	 */
	public static void shutdown() {

		// IDs are copied first because removeLogger takes the same lock and removes from the map,
		// which would break iteration over its key set.
		List<String> lstID = new ArrayList<String>();
		synchronized ( getLoggers() ) {
			for ( LoggerID lid : getLoggers().keySet() ) {
				lstID.add( lid.getID() );
			}
		}
		for ( String strID : lstID ) {
			removeLogger( strID );
		}

		if (mloggerCommon != null) {
			removeLogger(mloggerCommon.getName());
		}
	}
	
	public static String wrapCollapsible( String strTitle, String strContent ) {
		return wrapCollapsible( strTitle, strContent, null, null );
	}
	
	public static String wrapCollapsible( String strTitle, String strContent, final Throwable e ) {
		return wrapCollapsible( strTitle, strContent, e, null );
	}
	
	public static String wrapCollapsible( String strTitle, String strContent, final Throwable e, final String strButtonClass ) {
		
		// A random UUID pairs the toggle button with its collapsible div through data-target and
		// id.
		String strUID = UUID.randomUUID().toString();
		
		// Title and content are inserted unescaped; an exception adds a second, red collapsible
		// block after the first.
		return 	"<button type=\"button\" class=\"btn " + ( strButtonClass == null ? "btn-outline-primary" : strButtonClass ) + "\" data-toggle=\"collapse\" data-target=\"#" + strUID + "\">" + strTitle + "</button>" +
				
				"<div id=\"" + strUID + "\" class=\"collapse\">" +
				"<div class=\"content\">" + strContent + "</div>" +
				"</div>" +
				( e == null ? "" : wrapCollapsible( "Error", createExceptionString( e ), null, "btn-outline-danger" ) );
	}
	
	public static String wrapDiv( final Level level, final String strMessage, final Throwable t ) {
		StringBuffer str = new StringBuffer();
		// The message is inserted unescaped, and the CSS class comes from getLogLevelClass.
		str.append("<div class=\"").append(getLogLevelClass(level)).append("\">").append(strMessage).append("</div>");
		if (t != null) {
			str.append("<div class=\"exception\">").append(createExceptionString(t)).append("</div>");
		}
		return str.toString();
	}
	
	public static String wrapPararaph( final String string, final CSS_CLASS css ) {
		return "<p class=\"" + css.getCSSClass() + "\">" + string + "</p>";
	}
	
	/**
	 * Logger ID
	 */
	private static class LoggerID{
		
		private String mstrID;
		private String mstrFilePath;
		private String mstrFileName;
		
		public LoggerID( final String strID, final String strFilePath, final String strFileName ) {
			mstrID = strID;
			mstrFilePath = strFilePath;
			mstrFileName = strFileName;
		}
		
		public String getFileName() {
			return mstrFileName;
		}
		
		public String getFilePath() {
			return mstrFilePath;
		}
		
		public String getID() {
			return mstrID;
		}
		
	}

	
}
