package se.obmevo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.log4j.Priority;
import org.apache.log4j.WriterAppender;

import se.obmevo.core.LUtil;
import se.obmevo.log.LLogFileHandler;
import se.obmevo.log.LLogFileLayout;

/**
 * Abstract base class to manage loggers.
 */
public abstract class ALogManager implements ILogManager {
    /**
     * The default file name.
     */
    public static final String DEFAULT_FILE_NAME = "core";

    /**
     * The folder name used by default.
     */
    public static final String DEFAULT_FOLDER_NAME = "general";

    /**
     * This is the current date of the log.
     */
    private static transient String mstrCurrentLogDate;

    /**
     * This is the override folder in the log file.
     */
    private static String mstrSubFolder;

    /**
     * This is the log level of this application.
     */
    private static Level mlevelLog;

    /**
     * This is the map with the loggers of this application.
     */
    private static Map<String, LogHolder> mmapLogholder;

    /**
     * Creates an instance of this abstract log manager.
     *
     * @param level The level to create.
     *
     * @param strSubFolder The subfolder to use.
     */
    public ALogManager(Level level, String strSubFolder) {
        // The subfolder and the level are static, so every new manager replaces them for all
        // instances.
        mstrSubFolder = strSubFolder;
        setLogLevel((level == null ? Level.INFO.getName() : level.getName()));
    }

    /**
     * Writes the message to the logger identified by the supplied IDs.
     *
     * @see #log(String, String, String, Level, String, Throwable)
     *
     * @param t The throwable to log, may be null.
     */
    private final void appendLogMessage(String strLogID, String strFolder, String strFileName, Level level, String strMessage, Throwable t) {
        Logger logger;

        logger = getLogger(strLogID, strFolder, strFileName);
        if (logger != null) {
            logger.log(level, strMessage, t);
        }
        logger = null;
    }

    /**
     * This method will close this log manager instance.
     */
    public void close() {
        // The IDs are copied first because closeLogger removes entries from the map; removing
        // while iterating its key set would throw ConcurrentModificationException.
        final List<String> lstLoggerID = new ArrayList<>();
        synchronized (getLogHolders()) {
            for (String strID : getLogHolders().keySet()) {
                lstLoggerID.add(strID);
            }
            for (String strID : lstLoggerID) {
                closeLogger(strID);
            }
            getLogHolders().clear();
        }
    }

    /**
     * This method will close the log file handlers from the supplied logID.
     *
     * @param strLogID The log id to close.
     */
    @Override
    public void closeLogger(String strLogID) {
        LogHolder holder;
        Handler[] rghandler;
        // Removed before closing, so a later getLogger with the same ID makes a new logger and a
        // new file.
        holder = getLogHolders().remove(strLogID);
        rghandler = null;
        if (holder != null) {
            rghandler = holder.getLogger().getHandlers();
            int iM;
            iM = (rghandler == null ? 0 : rghandler.length);
            for (int i = 0; i < iM; i++) {
                // Only file handlers are closed to release their files, but every handler is
                // detached.
                if (rghandler[i] instanceof FileHandler) {
                    ((FileHandler) rghandler[i]).close();
                }
                holder.getLogger().removeHandler(rghandler[i]);
            }
        }
        holder = null;
        rghandler = null;
    }

    /**
     * This method creates a logger for the supplied IDs.
     *
     * @param strLogID The file id of the logger to return.
     *
     * @param strFolder The folder id of the logger.
     *
     * @param strName The file name of this log name.
     *
     * @return The logger instance that can log the supplied ID and with
     *         the additional parameters in the file name.
     */
    private final Logger createLogger(String strLogID, String strFolder, String strName) {
        Logger logger;
        // Logger.getLogger returns a shared instance per name, so resetLogger replaces whatever
        // handlers it already had.
        logger = Logger.getLogger(strLogID);
        try {
            resetLogger(logger, getLogFilePath(strFolder, strName, true));
            // If resetting fails, the logger is still returned but not registered, so the next
            // call tries to create it again.
            getLogHolders().put(strLogID, new LogHolder(logger, strFolder, strName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logger;
    }

    /**
     * This method will return the date as a string.
     *
     * @return The current date formatted as yyyy-MM-dd.
     */
    private static final String getDate() {
        return LUtil.getTime("yyyy-MM-dd");
    }

    /**
     * This method will return the log 4j priority.
     *
     * @return The log 4j priority that is matching the current log level.
     */
    public static final Priority getLog4jThreshold() {
        org.apache.log4j.Level level;
        level = org.apache.log4j.Level.OFF;

        Level levelLog;
        levelLog = getLogLevel();
        // Levels are compared by identity, so only the predefined Level constants map; CONFIG or a
        // custom level stays OFF.
        if (levelLog == Level.ALL) {
            level = org.apache.log4j.Level.ALL;
        } else if (levelLog == Level.SEVERE) {
            level = org.apache.log4j.Level.ERROR;
        } else if (levelLog == Level.INFO) {
            level = org.apache.log4j.Level.INFO;
        } else if (levelLog == Level.OFF) {
            level = org.apache.log4j.Level.OFF;
        } else if (levelLog == Level.WARNING) {
            level = org.apache.log4j.Level.WARN;
        } else if (levelLog == Level.FINE || levelLog == Level.FINER) {
            level = org.apache.log4j.Level.DEBUG;
        } else if (levelLog == Level.FINEST) {
            level = org.apache.log4j.Level.TRACE;
        }
        levelLog = null;
        return (Priority) level;
    }

    /**
     * This method will return the log file name to save in.
     *
     * @param strFolder This is the log in a subfolder used for the
     *            division of logs. A second (sub-sub) folder will
     *            be used if the log sub folder is defined.
     *
     * @param strFileName The file name to use for the log.
     *
     * @param fAddMultiHTML Only add the multi part HTML tags if needed.
     *
     * @return The log file path for the specific log file in this log system.
     */
    public final String getLogFilePath(String strFolder, String strFileName, boolean fAddMultiHTML) {
        String strDate;
        String strFileNameFinal;
        File fileTmp;
        String strPath;

        strDate = getDate();
        strFileNameFinal = null;
        fileTmp = null;
        strPath = null;
        // A null name becomes "Core", while getLogger passes DEFAULT_FILE_NAME instead; names over
        // 60 characters are cut to 60.
        strFileNameFinal = (strFileName == null ? "Core" : strFileName);
        if (strFileNameFinal.length() > 60) {
            strFileNameFinal = strFileNameFinal.substring(0, 60);
        }
        // Files are grouped by day first, then by the optional subfolder, then by the folder, for
        // example logs/<date>/<sub>/<folder>/name.html.
        fileTmp = new File(LUtil.getLogFolder(), strDate);
        if (getSubFolder() != null && getSubFolder().length() > 0) {
            fileTmp = new File(fileTmp, getSubFolder());
        }
        if (strFolder != null && strFolder.length() > 0) {
            fileTmp = new File(fileTmp, strFolder);
        }
        try {
            fileTmp.mkdirs();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // With fAddMultiHTML, "%g" and "%u" are FileHandler pattern fields for generation and
        // unique number, as in "core_%g-%u.html".
        fileTmp = new File(fileTmp, strFileNameFinal + (fAddMultiHTML ? "_%g-%u" : "") + ".html");
        strPath = fileTmp.getPath();
        strDate = null;
        strFileName = null;
        fileTmp = null;
        return strPath;
    }

    /**
     * This method returns a logger for the supplied IDs.
     *
     * @param strLogID The file id of the logger to return.
     *
     * @param strFolder The folder id of the logger.
     *
     * @param strFileName The file name of this log name.
     *
     * @return The logger instance that can log the supplied ID and with
     *         the additional parameters in the file name.
     */
    @Override
    public final Logger getLogger(String strLogID, String strFolder, String strFileName) {
        Logger logger;
        String strDate;

        logger = null;
        strDate = getDate();
        // The first call after midnight moves every open logger to the new day's folder; this
        // check runs outside the lock, so two threads may both reset.
        if (!strDate.equals(mstrCurrentLogDate)) {
            mstrCurrentLogDate = strDate;
            resetLoggers();
        }
        synchronized (getLogHolders()) {
            String strID;
            String strF;
            String strFile;

            // Nulls map to "master", DEFAULT_FOLDER_NAME and DEFAULT_FILE_NAME; an existing ID
            // keeps its first folder and file even if different ones are passed.
            strID = (strLogID == null ? "master" : strLogID);
            strF = (strFolder == null ? DEFAULT_FOLDER_NAME : strFolder);
            strFile = (strFileName == null ? DEFAULT_FILE_NAME : strFileName);
            logger = (getLogHolders().containsKey(strID) ? getLogHolders().get(strID).getLogger() : createLogger(strID, strF, strFile));
            strID = null;
        }
        strDate = null;
        return logger;
    }

    /**
     * @return The Log holder map that holds the log handlers in this manager.
     */
    private static Map<String, LogHolder> getLogHolders() {
        if (mmapLogholder == null) {
            mmapLogholder = new HashMap<>();
        }
        return mmapLogholder;
    }

    /**
     * @return The current log level.
     */
    public static Level getLogLevel() {
        return (mlevelLog == null ? Level.INFO : mlevelLog);
    }

    /**
     * @return The current sub folder of the file name.
     */
    private static String getSubFolder() {
        return mstrSubFolder;
    }

    /**
     * @param level The log level to test.
     *
     * @return true If the log system is logging the supplied level.
     */
    @Override
    public boolean isLogging(Level level) {
        // With no level set this returns false, though getLogLevel reports INFO in that case.
        // Example: INFO (800) is logged when the set level is FINE (500).
        if (mlevelLog != null) {
            if (level.intValue() >= mlevelLog.intValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see #log(String, String, String, Level, String, Throwable)
     */
    @Override
    public void log(Level level, String strMessage) {
        this.log(null, null, null, level, strMessage, null);
    }

    /**
     * @see #log(String, String, String, Level, String, Throwable)
     */
    @Override
    public void log(Level level, String strMessage, Throwable t) {
        this.log(null, null, null, level, strMessage, t);
    }

    /**
     * @see #log(String, String, String, Level, String, Throwable)
     */
    @Override
    public void log(String strLogID, String strFolder, String strFileName, Level level, String strMessage) {
        this.log(strLogID, strFolder, strFileName, level, strMessage, null);
    }

    /**
     * @see #log(Level, String, Throwable)
     * @see java.util.logging.Logger#log(Level, String)
     */
    @Override
    public void log(String strLogID, String strFolder, String strFileName, Level level, String strMessage, Throwable t) {
        StackTraceElement[] stackTraceElements = null;
        StringBuffer strT = new StringBuffer();
        // Severe messages with a throwable also go to standard error besides the log.
        if ((Level.SEVERE.equals(level)) && t != null) {
            t.printStackTrace();
        }

        if (Level.FINEST.equals(level)) {
            // The first frames are getStackTrace and this log method, so the 15 frames include
            // these helper frames.
            stackTraceElements = Thread.currentThread().getStackTrace();
            strT.append("<ol>");
            // Include at most 15 stack frames.
            final int iM = Math.min(15, stackTraceElements.length);
            for (int i = 0; i < iM; i++) {
                strT.append("<li>").append(i + 1).append(": ").append(stackTraceElements[i].getClassName()).append(" ").append(stackTraceElements[i].getMethodName()).append(" ")
                        .append(stackTraceElements[i].getLineNumber());
            }
            strT.append("</ol>");
        }
        appendLogMessage(strLogID, strFolder, strFileName, level, strMessage + strT.toString(), t);
        stackTraceElements = null;
        strT = null;
    }

    /**
     * This method will reset all the loggers in the system.
     * <br>
     * Reset all the handlers with updated properties.
     */
    public final void resetLoggers() {
        String strTmp;
        WriterAppender app;
        strTmp = null;
        app = null;
        synchronized (getLogHolders()) {
            for (LogHolder holder : getLogHolders().values()) {
                resetLogger(holder.getLogger(), getLogFilePath(holder.getFolder(), holder.getFileName(), true));
            }
        }
        // The appender is looked up by the key "log4jAppender"; strTmp is never passed to it and
        // is only checked for null.
        app = (WriterAppender) LUtil.get("log4jAppender");
        strTmp = getLogFilePath("external", "append", false);
        if (app != null && strTmp != null) {
            app.setThreshold(getLog4jThreshold());
            app.setLayout(new LLogFileLayout());
            app.activateOptions();
        }
        strTmp = null;
        app = null;
    }

    /**
     * This method will reset a logger.
     * <br>
     * Reset all the handlers with updated properties.
     *
     * @param logger The logger to reset.
     *
     * @param strFileName The log file name to reset the logger with.
     */
    private static final void resetLogger(Logger logger, String strFileName) {
        Handler[] rghandler;
        rghandler = null;
        if (logger != null) {
            rghandler = logger.getHandlers();
            int iM;
            iM = (rghandler == null ? 0 : rghandler.length);
            for (int i = 0; i < iM; i++) {
                if (rghandler[i] instanceof FileHandler) {
                    ((FileHandler) rghandler[i]).close();
                }
                logger.removeHandler(rghandler[i]);
            }
            try {
                // A new file handler is added for the new path after the old ones are closed, so a
                // logger never writes to two files.
                logger.addHandler(new LLogFileHandler(strFileName));
                logger.setLevel(getLogLevel());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        rghandler = null;
    }

    /**
     * This method will set the current log level.
     *
     * @param strLogLevel The log level identifier to set.
     */
    public void setLogLevel(String strLogLevel) {
        WriterAppender app;

        app = null;
        try {
            // Level.parse accepts names such as "FINE" or numbers such as "500"; anything it
            // rejects falls back to INFO.
            mlevelLog = Level.parse(strLogLevel);
        } catch (Exception e) {
            mlevelLog = Level.INFO;
        }

        synchronized (getLogHolders()) {
            for (LogHolder holder : getLogHolders().values()) {
                holder.getLogger().setLevel(mlevelLog);
            }
        }
        app = (WriterAppender) LUtil.get("log4jAppender");
        if (app != null) {
            app.setThreshold(getLog4jThreshold());
        }
        // resetLoggers is called after the level is set, so each new handler is opened with the
        // current level.
        resetLoggers();
        app = null;
    }

    /**
     * Class holding a logger for a filename and a folder name.
     */
    public static final class LogHolder {

        private Logger mlogger;
        private String mstrFolder;
        private String mstrFileName;

        /**
         * @param logger The logger to hold.
         *
         * @param strFolder The folder of the log file.
         *
         * @param strFileName The name of the log file.
         */
        public LogHolder(Logger logger, String strFolder, String strFileName) {
            mlogger = logger;
            mstrFolder = strFolder;
            mstrFileName = strFileName;
        }

        /**
         * @return The File name of this log holder instance.
         */
        public String getFileName() {
            return mstrFileName;
        }

        /**
         * @return The folder name of this log holder instance.
         */
        public String getFolder() {
            return mstrFolder;
        }

        /**
         * @return The logger instance of this log holder instance.
         */
        public Logger getLogger() {
            return mlogger;
        }
    }

    /**
     * This method will shutdown the logger manager.
     */
    @Override
    public final void shutdown() {
        List<String> lstID;
        WriterAppender app;

        lstID = new ArrayList<>();
        app = null;
        synchronized (getLogHolders()) {
            for (String strKey : getLogHolders().keySet()) {
                lstID.add(strKey);
            }
            // Unlike close, the map is not cleared, but closeLogger already removes each ID.
            for (String strKey : lstID) {
                closeLogger(strKey);
            }
        }
        app = (WriterAppender) LUtil.get("log4jAppender");
        if (app != null) {
            // The appender is closed without removing it from LUtil, so later calls still find the
            // closed instance.
            app.close();
        }
        lstID = null;
        app = null;
    }
}
