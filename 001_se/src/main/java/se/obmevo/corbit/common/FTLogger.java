/*
 * Routes log messages for one named log to a given folder and file through the shared log manager
 * from LUtil, and also copies SEVERE messages to the default log. close ends the named logger by
 * running finalize, which asks the manager to close the logger for this log id. The static
 * getLogStream opens a separate dated log file for raw stream output.
 */
package se.obmevo.corbit.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

import se.obmevo.LogListener;
import se.obmevo.core.LUtil;

public class FTLogger implements LogListener {

	private String mstrLogID;
	private String mstrLogFolder;
	private String mstrLogFileName;
	private boolean mfLogToSystem;

	public FTLogger(String strLogID, String strLogFolder, String strLogFileName) {
		super();
		mstrLogID = strLogID;
		mstrLogFolder = strLogFolder;
		mstrLogFileName = strLogFileName;
		// Check if we are in eclipse or not.
		mfLogToSystem = ("true".equals(System.getProperty("fromEclipse")) ? true : false);
	}

	public void close() {
		try {
			// Reuses finalize so an explicit close and garbage collection both release the logger
			// for this id.
			finalize();
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		LUtil.getLogManager().closeLogger(getLogID());
		super.finalize();
	}

	public String getLogFileName() {
		return mstrLogFileName;
	}

	public String getLogFolder() {
		return mstrLogFolder;
	}

	public String getLogID() {
		return mstrLogID;
	}

	public static FileOutputStream getLogStream(String strType, String strName) throws UnsupportedEncodingException, FileNotFoundException {
		FileOutputStream output = null;
		File fileTmp = null;

		// Builds logFolder/<yyyy-MM-dd>/Stream/<type>/ and creates any missing directories. The
		// file name adds a four-character id from LUtil, so two streams with the same name do not
		// collide. The caller owns and must close the returned stream.
		fileTmp = new File(LUtil.getLogFolder(), LUtil.getTime("yyyy-MM-dd"));
		fileTmp = new File(fileTmp, "Stream");
		fileTmp = new File(fileTmp, strType);
		fileTmp.mkdirs();

		fileTmp = new File(fileTmp, LUtil.string2safeFileName(strName) + "_" + LUtil.createUUID(4) + ".log");
		output = new FileOutputStream(fileTmp);

		fileTmp = null;

		return output;
	}

	/* See LogListener. */
	@Override
	public boolean isLogging(Level level) {
		// Decided by the global LUtil level, not by anything stored in this logger.
		return LUtil.isLogging(level);
	}

	/* See LogListener. */
	@Override
	public void log(Level level, String strMessage) {
		log(level, strMessage, null);
	}

	/* See LogListener. */
	@Override
	public void log(Level level, String strMessage, Throwable t) {
		// Log to system file.
		LUtil.getLogManager().log(getLogID(), getLogFolder(), getLogFileName(), level, strMessage, t);
		// If this is severe log, we log using default too.
		if (level == Level.SEVERE) {
			LUtil.getLogManager().log(level, strMessage, t);
		}
	}

}
