package se.obmevo.log;

import java.io.IOException;
import java.util.logging.FileHandler;

import com.pelbera.log.LogFileFormatter;

/**
 * LLogFileHandler is a simple subclass of the FileHandler class that writes UTF-8 encoded,
 * rotating log files formatted by LogFileFormatter.
 */
public class LLogFileHandler extends FileHandler {
	/** The maximum size of any one log file. */
	public static int		MAX_FILE_SIZE = (int)(3.0 * Math.pow(2, 20));
	/** The maximum number of log files. */
	public static int		MAX_FILE_COUNT = 30;
	/** The log file name pattern. */
	private String			mstrFile;
	
	
	public LLogFileHandler(String strFileNamePattern) throws SecurityException, IOException {
		// Files rotate at 3 MiB (3 x 1048576 = 3145728 bytes) over up to 30 files, and append is
		// on so existing logs are kept.
		super(strFileNamePattern, MAX_FILE_SIZE, MAX_FILE_COUNT, true);
		setEncoding("UTF8");
		mstrFile = strFileNamePattern;
		// The formatter is set after the encoding; the pattern is kept because FileHandler does
		// not expose it.
		setFormatter(new LogFileFormatter());
	}


	public String getFileNamePattern() { return mstrFile; }                                            
}
