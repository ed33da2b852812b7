package com.pelbera;

import java.io.BufferedReader;

/**
 * Daemon thread that reads all lines from a reader, saves them and closes the reader at the end.
 */
public class ProcessReader extends Thread {

	private StringBuffer mstr;
	private BufferedReader mreader;
	
	/**
	 * Daemon, so a reader blocked on a stream that never ends does not keep the JVM alive.
	 */
	public ProcessReader(String strName, BufferedReader reader) {
		super(strName);
		setDaemon(true);
		mreader = reader;
	}
	
	/**
	 * Obtain the data read so far
	 */
	public StringBuffer getResult() {
		if(mstr == null)
			mstr = new StringBuffer();
		return mstr;
	}
	
	/**
	 * Returns "" when no line was read, since the buffer is only created on the first append.
	 */
	public String getString() {
		return mstr == null ? "" : mstr.toString();
	}
	
	@Override
	public void run() {
		String strLine = null;
		boolean fFirst = true;
		
		try {
			while((strLine = mreader.readLine()) != null) {
				// Lines are joined with "\n" and no trailing newline, e.g. "a","b" becomes "a\nb".
				getResult().append(fFirst ? "" : "\n").append(strLine);
				fFirst = false;
			}
		} catch (Exception e) {
		} finally {
			// The reader is closed however the loop ends; read and close errors are dropped, so
			// the result holds whatever was read before a failure.
			try {mreader.close();} catch (Exception e) {}
		}
	}

}
