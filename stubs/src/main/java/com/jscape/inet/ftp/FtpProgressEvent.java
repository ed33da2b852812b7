/*
 * Stand-in for the commercial FTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * commons-net (org.apache.commons.net.ftp).
 */
package com.jscape.inet.ftp;

import java.util.EventObject;

/**
 * Progress of a transfer; mode 0 is an upload, mode 1 a download.
 */
public class FtpProgressEvent extends EventObject
{
	private String mstrFilename;
	private String mstrPath;
	private int miMode;
	private long mlBytes;
	private long mlTotalBytes;

	public FtpProgressEvent(Object source, String strFilename, String strPath, int iMode, long lBytes, long lTotalBytes)
	{
		super(source);
		mstrFilename = strFilename;
		mstrPath = strPath;
		miMode = iMode;
		mlBytes = lBytes;
		mlTotalBytes = lTotalBytes;
	}

	public String getFilename() { return mstrFilename; }
	public String getPath() { return mstrPath; }
	public int getMode() { return miMode; }
	public long getBytes() { return mlBytes; }
	public long getTotalBytes() { return mlTotalBytes; }
}
