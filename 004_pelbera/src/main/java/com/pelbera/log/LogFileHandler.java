package com.pelbera.log;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;

/**
 * The file handler for logging.
 * Rotates over up to MAX_FILE_COUNT files of at most MAX_FILE_SIZE bytes each,
 * appending to existing files. Each handler gets its own instance of the default formatter's class.
 * 
 * @see #getDefaultFormatter()
 */
public class LogFileHandler extends FileHandler {
	
	/**
	 * 3 * 2^20 = 3,145,728 bytes (3 MiB) per file; with 30 files, at most about 90 MiB of logs on
	 * disk.
	 */
	public static int 				MAX_FILE_SIZE	= (int)(3*Math.pow(2,20));
	public static int 				MAX_FILE_COUNT	= 30;
	private static Formatter 		mformatterDefault;
	
	/**
	 * Appends to existing files rather than truncating them, and rotates at MAX_FILE_SIZE over
	 * MAX_FILE_COUNT generations.
	 */
	public LogFileHandler(String strFileNamePattern) throws SecurityException, IOException {
		// The format of the patterns is:
		// "%t"	: 	The system temporary directory.
		// "%h"	:	The value of the "user.home" system property.
		// "%g"	: 	The generation number to distinguish rotated logs.
		// "%u" :	A unique number to resolve conflicts.
		// "%%"	: A literal "%" character
		super(strFileNamePattern, MAX_FILE_SIZE, MAX_FILE_COUNT, true);
		setEncoding("UTF8");
		try {
			// Each handler gets a new instance of the default formatter's class, so that class
			// needs an accessible no-argument constructor. If creation fails, the stack trace is
			// printed and the handler keeps its inherited formatter.
			setFormatter(getDefaultFormatter().getClass().newInstance());
		} catch (InstantiationException | IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	public static Formatter getDefaultFormatter() {
		// The default is created lazily without synchronization; concurrent first calls may each
		// create an instance.
		if ( mformatterDefault == null ) {
			mformatterDefault = new LogFileFormatter();
		}
		return mformatterDefault;
	}
	
	public static void setDefaultFormatter( Formatter formatter ) {
		mformatterDefault = formatter;
	}
	
}
