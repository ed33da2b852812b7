/*
 * Stand-in for the commercial SFTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * JSch (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp.events;

import java.util.EventObject;

/**
 * Progress of a transfer; mode 0 is an upload, mode 1 a download.
 */
public class SftpProgressEvent extends EventObject
{
	private String mstrFilename;
	private int miMode;
	private long mlBytes;
	private long mlTotalBytes;

	public SftpProgressEvent(Object source, String strFilename, int iMode, long lBytes, long lTotalBytes)
	{
		super(source);
		mstrFilename = strFilename;
		miMode = iMode;
		mlBytes = lBytes;
		mlTotalBytes = lTotalBytes;
	}

	public String getFilename() { return mstrFilename; }
	public int getMode() { return miMode; }
	public long getBytes() { return mlBytes; }
	public long getTotalBytes() { return mlTotalBytes; }
}
