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

/**
 * Logging (log files) utility. Extends the Java logging utility. To enable the utility you should call:
 * 
 * <pre>
 * LogUtil.setLogLevel(Level.INFO);
 * </pre>
 * 
 * Use it anywhere in your Pelbera based application to disable / enable logging. If you do NOT call this, the default log level is
 * Level.WARNING.
 * <p>
 * Note: This code supports only HTML log files.
 *
 */
public class LogUtil {
	/**
	 * Enum to hold the classes of the content that should be logged.
	 *
	 */
	public enum CSS_CLASS {
		/**
		 * Each constant carries the CSS class written into the class attribute by wrapPararaph.
		 */
		DELETE("bg-danger");

		/** The CSS class name. */
		private String mstrClassName;

		/**
		 * Creates the class with the given CSS class name.
		 * 
		 * @param strClassName
		 *            The CSS class name.
		 */
		private CSS_CLASS(String strClassName) {
			mstrClassName = strClassName;
		}

		/**
		 * Gets the CSS class name for this enumeration.
		 * 
		 * @return The CSS class name for this enumeration.
		 */
		public String getCSSClass() {
			return mstrClassName;
		}
	}

	/**
	 * The folder manager that provides the folder for the log files.
	 */
	private static IFolderManager mmgrFolder;

	/**
	 * The common logger used for the application. This logger is used for all classes that are called outside a logged app. It can be used for SEVERE logging.
	 */
	private static Logger mloggerCommon;

	/**
	 * Map holding all the created loggers
	 */
	private static Map<LoggerID, Logger> mmapLogger;

	/**
	 * Holds the current date.
	 */
	private static String mstrCurrentDate = null;

	/**
	 * Timer to check for a new day.
	 */
	private static Timer mtimer = null;

	/** The log level applied to the loggers */
	private static ObjectProperty<Level> mpropLogLevel = null;

	static {
		// The day-change timer starts when the class is loaded, so any use of LogUtil begins
		// periodic checks.
		getResetLoggersTimer().start();
	}

	/**
	 * Adds and sets up a logger with the given ID. The method first gets the logger with the specified ID, then checks if it exists. If it exists it resets it, if not it will create a new one.
	 * <p>
	 * This method will always add the logger to the internal logger list.
	 * <p>
	 * If a log file with the same name already exists, a numbered suffix is appended to the file name.
	 *
	 * @param strID
	 *           The ID of the logger.
	 * @param strFilePath
	 *          The file path to use for the logger.
	 * @param strFileName
	 *          The base name of the file such as 'privacy' that will be used to create log file 'privacy_0[.1].html'. The file base name will be escaped.
	 * @return The newly created logger.
	 */
	public static final Logger addLogger(String strID, String strFilePath, String strFileName) {
		// Logger.getLogger returns the existing JUL logger for a known ID. Calling this twice with
		// one ID resets that logger and adds a second map entry, because LoggerID does not
		// override equals.
		Logger logger = Logger.getLogger(strID);
		// fEnsureUnique is true only here, so a fresh registration never overwrites an existing
		// file. Later daily resets reuse the name. The registry stores the unescaped name, while
		// this call escapes it.
		resetLogger(logger, getLogLevel(), strFilePath == null?"":strFilePath, strFileName == null?"":StringUtil.fileNameEscape(strFileName, true), true);
		synchronized (getLoggers()) {
			getLoggers().put(new LoggerID(strID, strFilePath, strFileName), logger);
		}
		return logger;
	}

	/**
	 * Method to create the common logger for the application.
	 *
	 * @return The common logger object for SEVERE logging.
	 */
	private static final Logger createCommonLogger() {
		// The common logger writes to the "general" subfolder under the base name "app".
		return addLogger("com.pelbera.util.LogUtil.common", "general", "app");
	}

	/**
	 * Creates a HTML string with formatting that represents the exception details.
	 * 
	 * @param e
	 *            The exception.
	 * @return The HTML string with formatting that represents the exception details.
	 */
	public static String createExceptionString(Throwable e) {
		// Just return the empty string so we don't end up with null strings
		if (e == null) {
			// Returning an empty string lets callers concatenate the result without null checks.
			return "";
		}

		// Add basic information
		StringBuffer str = new StringBuffer();
		str.append("<div class=\"danger\">");
		// The message is HTML escaped; the stack frames are appended without escaping.
		str.append(StringUtil.htmlEscape(e.getMessage()));

		// Add the whole stack
		str.append("<table class=\"table table-sm table-condensed table-striped\"><thead><tr><th>Class</th><th>Method</th><th>Line</th><th>File</th></tr></thead><tbody>");
		StackTraceElement[] stackTrace = e.getStackTrace();
		for (StackTraceElement trace : stackTrace) {
			str.append("<tr>");
			str.append("<td>").append(trace.getClassName()).append("</td>");
			str.append("<td>").append(trace.getMethodName()).append("</td>");
			str.append("<td>").append(trace.getLineNumber()).append("</td>");
			str.append("<td>").append(trace.getFileName()).append("</td>");
			str.append("</tr>");
		}

		str.append("</tbody></table>");
		str.append("</div>");

		return str.toString();
	}

	/**
	 * Creates a simple HTML table from a given array of string arrays. The title is placed in a &lt;th&gt; element spanning all columns, every cell of the rows in a &lt;td&gt; element. All texts are
	 * HTML escaped.
	 *
	 * @param strTitle
	 *           The title for the table.
	 * @param strClassTitle
	 *          The css class for the title row.
	 * @param rgstrRow
	 *          The rows you want to add.
	 * @return The simple HTML table string.
	 */
	public static String createLogSimpleHTMLTable(String strTitle, String strClassTitle, String[]... rgstrRow) {
		// Start the table and header records.
		StringBuffer str = new StringBuffer();
		// Starting at 1 keeps colspan valid when no rows are passed.
		int iMaxCol = 1;

		// Build header
		str.append("<table class=\"table table-sm table-condensed\">");

		// Find max column
		for (String[] strRow : rgstrRow) {
			iMaxCol = Math.max(iMaxCol, strRow.length);
		}

		// A null class yields an empty class attribute rather than the text "null".
		str.append("<thead><tr class=\"").append(strClassTitle == null ? "" : strClassTitle).append("\"><th colspan=\"").append(iMaxCol).append("\">");
		str.append(StringUtil.htmlEscape(strTitle));
		str.append("</th></tr></thead>");

		// Build the rows and add the data
		str.append("<tbody>");
		for (String[] strRow : rgstrRow) {
			str.append("<tr>");

			// Setup the columns
			for (String strCell : strRow) {
				str.append("<td>");
				str.append(StringUtil.htmlEscape(strCell));
				str.append("</td>");
			}
			str.append("</tr>");
		}
		str.append("</tbody>");

		// Complete the table and return to caller
		str.append("</table>");
		return str.toString();
	}

	/**
	 * Gets the logger used for SEVERE situations and also when you don't have any logger defined for a controller.
	 *
	 * @return The logger used for SEVERE situations.
	 */
	public static Logger getCommonLogger() {
		// Lazy creation is unsynchronized; two first calls on different threads could each create
		// and register the common logger.
		if (mloggerCommon == null) {
			mloggerCommon = createCommonLogger();
		}
		return mloggerCommon;
	}

	/**
	 * Standard method to get the current date in string format yyyy-MM-dd
	 *
	 * @return The current date in string format yyyy-MM-dd
	 */
	private static String getCurrentDate() {
		if (mstrCurrentDate == null) {
			// Remembers the date of the last reset; resetAllLoggers clears it so the next timer
			// tick records the new day.
			mstrCurrentDate = CommonUtil.getTime("yyyy-MM-dd");
		}
		return mstrCurrentDate;
	}

	/**
	 * Method to get the logger for the current thread by searching the attached thread groups for the owner. Method will return null if no logger found for the current thread.
	 *
	 * @return The thread logger or null if none found.
	 */
	public static Logger getCurrentThreadLogger() {
		// Walks up the thread group chain, so a thread in a nested group still finds the logger of
		// the nearest ILoggerThreadGroup ancestor.
		ThreadGroup thrgrp = Thread.currentThread().getThreadGroup();
		while (thrgrp != null) {
			if (thrgrp instanceof ILoggerThreadGroup) {
				return ((ILoggerThreadGroup) thrgrp).getLogger();
			}

			// Go deep to check
			thrgrp = thrgrp.getParent();
		}
		return null;
	}

	/**
	 * Returns the current folder manager that handles folders to save log files to.
	 * 
	 * @return The current folder manager that handles folders to save log files to.
	 */
	private static IFolderManager getFolderManager() {
		return mmgrFolder;
	}

	/**
	 * Method to determine the full log path for the given file name. This method ensures that the log directory exists.
	 *
	 * @param strSubPath
	 *            The log subpath.
	 * @param strFileName
	 *            The log file base name.
	 * @return The file path for the given file name.
	 */
	public static final String getFullLogFilePath(String strSubPath, String strFileName) {
		// The date is read on each call, so paths created after midnight land in the new day's
		// folder.
		String strDate = CommonUtil.getTime("yyyy-MM-dd");
		File fileTmp = getLogFolder();
		String strPath = null;

		// Without a folder manager, null is returned and resetLogger attaches no file handler.
		if (fileTmp != null) {
			fileTmp = new File(fileTmp, strDate);
			// The subpath is escaped and mkdirs runs before the file name is built, so the
			// day/subpath folder exists when the handler opens the file.
			fileTmp = new File(fileTmp, StringUtil.fileNameEscape(strSubPath, false, "_", true));
			fileTmp.mkdirs();
			// %g and %u are FileHandler pattern placeholders for generation and uniqueness
			// numbers, for example app_0.0.html.
			fileTmp = new File(fileTmp, StringUtil.fileNameEscape(strFileName, false, "_", false) + "_%g.%u.html");
			strPath = fileTmp.getPath();
		}

		strDate = null;
		fileTmp = null;
		return strPath;
	}

	/**
	 * Returns the log folder provided by the folder manager.
	 *
	 * @return The log folder or null if no folder manager is set.
	 */
	public static final File getLogFolder() {
		if ((getFolderManager() != null)) {
			return getFolderManager().getLogFolder();
		} else {
			return null;
		}
	}

	/**
	 * Gets a parent file name of the logger with the specified ID.
	 * 
	 * @param strID
	 *            The ID of the logger.
	 * @return The parent file name of the logger with the specified ID. Null if the ID cannot be found.
	 */
	public static String getLoggerFileParent(String strID) {
		// Returns the first match in HashMap order when duplicate IDs are registered.
		synchronized (getLoggers()) {

			for (LoggerID lid : getLoggers().keySet()) {
				if (lid.getID().equals(strID)) {
					return lid.getFilePath();
				}
			}

			return null;
		}
	}

	/**
	 * Ensures that the map is instantiated and it does not return null
	 *
	 * @return The map to contain all the logger IDs
	 */
	private static Map<LoggerID, Logger> getLoggers() {
		// Created lazily and used as its own lock. Creation is unsynchronized, so the map must
		// exist before concurrent use.
		if (mmapLogger == null) {
			mmapLogger = new HashMap<>();
		}
		return mmapLogger;
	}

	/**
	 * Gets the log level for the common logger.
	 *
	 * @return The log level for the common logger.
	 */
	public static Level getLogLevel() {
		return logLevelProperty().get();
	}

	/**
	 * The log level class according to the level
	 *
	 * @param level
	 *          The enumeration value.
	 * @return A user-defined string name.
	 */
	public static String getLogLevelClass(Level level) {
		// Levels other than INFO and SEVERE map to their lower-case name, for example WARNING
		// becomes "warning".
		String strClass = level.getName().toLowerCase();
		if ("info".equals(strClass)) {
			strClass = "level-info";
		} else if ("severe".equals(strClass)) {
			strClass = "danger";
		}
		return strClass;
	}

	/**
	 * Gets the timer to check for a new day. It is created only once.
	 *
	 * @return The timer checking for a new day.
	 */
	private static Timer getResetLoggersTimer() {
		if (mtimer == null) {
			// Check every minute
			mtimer = new Timer(60000, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					String strDate = CommonUtil.getTime("yyyy-MM-dd");
					// getCurrentDate refills the cached date after a reset, so the reset fires
					// once per day change.
					if (!getCurrentDate().equals(strDate)) {
						resetAllLoggers(null);
					}
				}
			});

			// Start now
			mtimer.setInitialDelay(5);
		}
		return mtimer;
	}

	/**
	 * This method helps you identify the logger for the current thread and call the {@link #log(Logger, Level, Object...)} for it.
	 *
	 * @param level
	 *          The level for which to log e.g. Level.INFO.
	 * @param rgMessage
	 *          If you call this with one element in rgMessage it is treated as the value
	 */
	public static void log(Level level, Object... rgMessage) {
		// The cast selects the decorator overload, which resolves the current thread's logger
		// rather than going straight to the common logger.
		log((ILogDecorator) null, level, rgMessage);
	}

	/**
	 * This method logs a message to the logger. If rgMessage contains a throwable or exception, then it is added to the message. If none of the elements is a throwable (or exception) no exception will be logged.
	 *
	 * @param logger
	 *          The logger to use. If null the common logger is used.
	 * @param level
	 *          The level for which to log e.g. Level.INFO.
	 * @param rgMessage
	 *          If you call this with one element in rgMessage it is treated as the value
	 */
	public static void log(Logger logger, Level level, Object... rgMessage) {
		log(logger, null, level, rgMessage);
	}

	/**
	 * This method logs a message to the logger of the current thread, or to the common logger if the current thread has no logger.
	 *
	 * @param logDecorator
	 *          A log decorator for SEVERE messages.
	 * @param level
	 *          The level for which to log e.g. Level.INFO.
	 * @param rgMessage
	 *          If you call this with one element in rgMessage it is treated as the value
	 */
	public static void log(ILogDecorator logDecorator, Level level, Object... rgMessage) {
		Logger logger = getCurrentThreadLogger();
		log(logger, logDecorator, level, rgMessage);
		logger = null;
	}

	/**
	 * Use this method to log a message to a logger. If rgMessage contains a throwable or exception, then it is added to the message. If none of the elements is a throwable (or exception) no exception
	 * will be logged.
	 *
	 * @param logger
	 *          The logger to use. If null the common logger is used.
	 * @param logDecorator
	 *          The decorator passed on to loggers implementing ILoggerExtension.
	 * @param level
	 *          The level for which to log e.g. Level.INFO.
	 * @param rgMessage
	 *          If you call this with one element in rgMessage it is treated as the value
	 */
	public static void log(Logger logger, ILogDecorator logDecorator, Level level, Object... rgMessage) {
		// Always use a logger. If the logger is null use the common logger
		Logger loggerFinal = (logger == null ? getCommonLogger() : logger);

		// Messages below the logger's level skip all string building.
		if ((loggerFinal != null) && loggerFinal.isLoggable(level)) {
			StringBuffer str = new StringBuffer();
			Throwable e = null;
			int iM = (rgMessage == null ? 0 : rgMessage.length);

			// Check the strings and exceptions
			for (int i = 0; i < iM; i++) {
				// Null parts are skipped, and parts are concatenated without separators. Only the
				// last Throwable among them is kept.
				if (rgMessage[i] != null) {
					if (rgMessage[i] instanceof Throwable) {
						e = (Throwable) rgMessage[i];
					} else {
						str.append(rgMessage[i].toString());
					}
				}
			}

			// Only for FINEST get the stack trace - that's slow!
			StackTraceElement[] stackTraceElements = null;

			// For these get the stack trace and the specific frame that logged the output
			if (Level.FINEST.equals(level)) {
				// This is slow. Only do this if it is really needed.
				stackTraceElements = Thread.currentThread().getStackTrace();
				str.append("<div>Thread history<ol>");
				// Caps the list at 15 frames. The first frames are getStackTrace and LogUtil's own
				// log methods.
				int iM2 = Math.min(15, stackTraceElements.length);
				for (int i = 0; i < iM2; i++) {
					// The list items are never closed with a matching closing tag.
					str.append("<li>").append(i + 1).append(": ").append(stackTraceElements[i].getClassName());
					str.append(" ").append(stackTraceElements[i].getMethodName());
					str.append(" ").append(stackTraceElements[i].getLineNumber());
				}

				str.append("</ol></div>");
			}

			// Extension loggers receive the decorator. Plain JUL loggers get the message and
			// throwable only.
			if (loggerFinal instanceof ILoggerExtension) {
				((ILoggerExtension) loggerFinal).log(logDecorator, level, str.toString(), e);
			} else {
				loggerFinal.log(level, str.toString(), e);
			}

			str = null;
			e = null;
		}

		// SEVERE exception ALWAYS also logged to the common logger.
		if ((level == Level.SEVERE) && (getCommonLogger() != null)) {
			if (!getCommonLogger().equals(loggerFinal)) {
				log(getCommonLogger(), logDecorator, level, rgMessage);
			}
		}
	}

	/**
	 * Gets the log level property for the common logger. Initial level has a default value of Level.WARNING.
	 *
	 * @return The log level for the common logger.
	 */
	public static ObjectProperty<Level> logLevelProperty() {
		// The listener is added after the initial set, so the default WARNING does not trigger a
		// reset of all loggers.
		if (mpropLogLevel == null) {
			mpropLogLevel = new SimpleObjectProperty<Level>();

			// When we switch levels, reset all loggers
			mpropLogLevel.set(Level.WARNING);
			// Any level change reopens all registered loggers' files with the new level.
			mpropLogLevel.addListener((observable, oldValue, newValue) -> resetAllLoggers(getLogLevel()));
		}
		return mpropLogLevel;
	}

	/**
	 * Removes the logger with the specified ID.
	 *
	 * @param strID
	 *          The ID of the logger to remove.
	 */
	public static final void removeLogger(String strID) {
		Logger logger = null;
		synchronized (getLoggers()) {
			// Removes only the first entry with this ID; duplicates stay registered.
			for (LoggerID lid : getLoggers().keySet()) {
				if (lid.getID().equals(strID)) {
					logger = getLoggers().remove(lid);
					break;
				}
			}
		}

		if (logger != null) {
			// Logged before the handlers are removed, so this line still reaches the file.
			logger.log(Level.FINER, "Releasing logger");
			Handler[] rghandler = logger.getHandlers();
			int iM = (rghandler == null ? 0 : rghandler.length);

			for (int i = 0; i < iM; i++) {
				// Removal and closing are guarded separately so that one failing handler does not
				// keep the rest open.
				try {
					logger.removeHandler(rghandler[i]);
				} catch (Exception e) {
				}

				try {
					rghandler[i].close();
				} catch (Exception e) {
				}
			}

			rghandler = null;
		}

		logger = null;
	}

	/**
	 * Use this method to set the level for all loggers to a new value. Use null to just reset the loggers with the previous value.
	 * <p>
	 * For all loggers, it resets the log files too.
	 *
	 * @param level
	 *          The log level. Set this to null if you want to just reset the logger(s).
	 */
	private static void resetAllLoggers(Level level) {
		// Reset the current date
		mstrCurrentDate = null;

		// Runs on the Swing thread from the timer and on the caller's thread from a level change;
		// the map lock serializes both.
		synchronized (getLoggers()) {
			// Get current file
			Logger logger = null;

			for (LoggerID loggerID : getLoggers().keySet()) {
				logger = getLoggers().get(loggerID);
				// With a null level, each logger keeps its own current level. The stored unescaped
				// file name is used, not the escaped name from addLogger.
				resetLogger(logger, (level == null ? logger.getLevel() : level), loggerID.getFilePath(), loggerID.getFileName(), false);
			}

			logger = null;
		}
	}

	/**
	 * Method to set the log level for the given logger. This will also assign a new file to this logger, since the new day affects the log file name.
	 *
	 * @param logger
	 *           The logger to set levels and files for.
	 * @param level
	 *          The log level to reset to.
	 * @param strFilePath
	 *           The relative file path for the logger.
	 * @param strFileName
	 *           The new file name to use for the logger.
	 * @param fEnsureUnique
	 *          If true it will check if a log file with the specified name exists. If so it will append an #xx number, where xx will the next consecutive number.
	 */
	private static final void resetLogger(Logger logger, Level level, String strFilePath, String strFileName, boolean fEnsureUnique) {
		Handler[] rghandler = null;
		String strPath;
		if (logger != null) {
			try {
				rghandler = logger.getHandlers();
				int iM = (rghandler == null ? 0 : rghandler.length);

				// Remove the handlers and close the file
				for (int i = 0; i < iM; i++) {
					// Handlers are closed before a new file is opened, so the old file is
					// released. All handlers are removed, not only file handlers.
					if (rghandler[i] instanceof FileHandler) {
						((FileHandler) rghandler[i]).close();
					}
					logger.removeHandler(rghandler[i]);
				}

				// Add and change the level
				strPath = getFullLogFilePath(strFilePath, strFileName);
				// Suffixes start at 2, for example app#2, then app#3. The exists check sees the
				// first file of the pattern, with "%g.%u" as "0.0".
				int iIndex = 2;
				while (fEnsureUnique && strPath != null && new File(strPath.replace("%g", "0").replace("%u", "0")).exists()) {
					strPath = getFullLogFilePath(strFilePath, strFileName + "#" + iIndex);
					iIndex++;
				}

				if (strPath != null) {
					// The level is set only when a file handler was attached. Without a log
					// folder, the logger keeps its old level and has no handlers.
					logger.addHandler(new LogFileHandler(strPath));
					logger.setLevel(level);
				}
			} catch (Throwable e) {
				// Failures go to stderr so that logging setup never throws into the caller.
				e.printStackTrace();
			}

			rghandler = null;
		}
	}

	/**
	 * Set an implementer of the IFolderManager for the log system. The set manager provides the folder for saving log files.
	 *
	 * @param mgrFolder
	 *            The current instance of the {@link IFolderManager}
	 */
	public static void setFolderManager(IFolderManager mgrFolder) {
		// Has no effect on loggers already created until their next reset.
		LogUtil.mmgrFolder = mgrFolder;
	}

	/**
	 * Sets the log level for the common logger.
	 *
	 * @param level
	 *          The new level for the common logger.
	 */
	public static void setLogLevel(Level level) {
		logLevelProperty().set(level);
	}

	/**
	 * Call this method prior to shutdown. It will close all loggers.
	 */
	public static void shutdown() {
		// IDs are copied under the lock first, because removeLogger takes the same lock and edits
		// the map.
		List<String> lstID = new ArrayList<>();

		// Get all loggers
		synchronized (getLoggers()) {
			for (LoggerID lid : getLoggers().keySet()) {
				lstID.add(lid.getID());
			}
		}

		// now release each one
		for (String strID : lstID) {
			removeLogger(strID);
		}

		// Also release the common logger.
		if (mloggerCommon != null) {
			// The common logger is also in the map and was removed above. This second call finds
			// nothing unless it was never registered.
			removeLogger(mloggerCommon.getName());
		}
	}

	/**
	 * Wraps the given string in HTML to show the content in a collapsible container. This can be used to add content in log files that are long and thus can be confusing if they are not wrapped in a
	 * CONTAINABLE entity such as a DIV etc.
	 * <p>
	 * This method returns HTML code.
	 * 
	 * @param strTitle
	 *            The title for the collapsible container.
	 * @param strContent
	 *            The content to hide/shown.
	 * @return The HTML code with a toggle button and the collapsible content.
	 */
	public static String wrapCollapsible(String strTitle, String strContent) {
		return wrapCollapsible(strTitle, strContent, null, null);
	}

	/**
	 * Wraps a given string in HTML to a collapsible zone and adds details from an exception.
	 *
	 * @param strTitle
	 *          The title for the button.
	 * @param strContent
	 *          The Content to append after the button.
	 * @param e
	 *          If there is an exception create also a table.
	 * @return The wrapped with a collapsible content.
	 */
	public static String wrapCollapsible(String strTitle, String strContent, Throwable e) {
		return wrapCollapsible(strTitle, strContent, e, null);
	}

	/**
	 * Wraps a given string in HTML to a collapsible zone and adds details from an exception.
	 *
	 * @param strTitle
	 *          The title for the button.
	 * @param strContent
	 *          The Content to append after the button.
	 * @param strButtonClass
	 *           The class of the button e.g. btn-primary, btn-danger etc (default btn-outline-primary ).
	 * @param e
	 *          If there is an exception create also a table.
	 * @return The wrapped with a collapsible content.
	 */
	public static String wrapCollapsible(String strTitle, String strContent, Throwable e, String strButtonClass) {
		// A random UUID keeps the toggle target unique when several blocks appear in one log page.
		String strUID = UUID.randomUUID().toString();

		// Title and content are inserted unescaped, so callers pass ready HTML.
		return new StringBuilder(//
				"<button type=\"button\" class=\"btn "// 1
						+ (strButtonClass == null ? "btn-outline-primary" : strButtonClass) + "\" data-toggle=\"collapse\" data-target=\"#") // 2
								.append(strUID) // 3
								.append("\">")// 4
								.append(strTitle)// 5
								.append("</button>")// 6

								.append("<div id=\"") // 7
								.append(strUID) // 8
								.append("\" class=\"collapse\">")// 9
								.append("<div class=\"content\">")// 10
								.append(strContent)// 11
								.append("</div>")// 12
								.append("</div>")// 13
								.append(e == null ? "" : wrapCollapsible("Error", createExceptionString(e), null, "btn-outline-danger"))// 14
								.toString();
	}

	/**
	 * Wraps and returns the given string with style classes for the div. The exception is added to an additional div with class exception used for styling.
	 *
	 * @param level
	 *          The log level used to set the style.
	 * @param strMessage
	 *          The message to style.
	 * @param t
	 *          Optionally an exception.
	 * @return The wrapped string in a div.
	 */
	public static String wrapDiv(Level level, String strMessage, Throwable t) {
		StringBuffer str = new StringBuffer();
		str.append("<div class=\"").append(getLogLevelClass(level)).append("\">").append(strMessage).append("</div>");
		if (t != null) {
			str.append("<div class=\"exception\">").append(createExceptionString(t)).append("</div>");
		}
		return str.toString();
	}

	/**
	 * Use this method to wrap a given string in a paragraph e.g. p.
	 * <p>
	 * Wraps the given string in P tags and assigns the CSS class.
	 * 
	 * @param string
	 *            The content to wrap in the paragraph tags.
	 * @param css
	 *            The CSS class for the paragraph.
	 * @return A paragraph as an HTML string.
	 */
	public static String wrapPararaph(String string, CSS_CLASS css) {
		// css must not be null; getCSSClass is called on it directly.
		return new StringBuilder("<p class=\"").append(css.getCSSClass()).append("\">").append(string).append("</p>").toString();
	}

	/**
	 * Private class to hold the ID of a logger and also the file name for this logger.
	 *
	 */
	private static class LoggerID {
		/** The ID for the registered logger. */
		private String mstrID;
		/** The relative file path for the logger */
		private String mstrFilePath;
		/** The base name of the log file for this logger */
		private String mstrFileName;

		/**
		 * Constructs this class.
		 *
		 * @param strID
		 *          The ID of for the logger.
		 * @param strFilePath
		 *          The relative file path for the logger.
		 * @param strFileName
		 *          The base file name of the log file for the logger.
		 */
		public LoggerID(String strID, String strFilePath, String strFileName) {
			// Holds the unescaped name and path as passed to addLogger. No equals or hashCode is
			// defined, so each instance is a distinct map key.
			mstrID = strID;
			mstrFilePath = strFilePath;
			mstrFileName = strFileName;
		}

		/**
		 * The file name
		 *
		 * @return The base file name of the log file for the logger.
		 */
		public String getFileName() {
			return mstrFileName;
		}

		/**
		 * The relative file path used for the logger.
		 * 
		 * @return The relative file path used for the logger.
		 */
		public String getFilePath() {
			return mstrFilePath;
		}

		/**
		 * The ID of the logger.
		 *
		 * @return The ID for the registered logger.
		 */
		public String getID() {
			return mstrID;
		}
	}
}
