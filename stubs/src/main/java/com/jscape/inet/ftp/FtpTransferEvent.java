/*
 * Stand-in for the commercial FTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * commons-net (org.apache.commons.net.ftp).
 */
package com.jscape.inet.ftp;

import java.util.EventObject;

/**
 * A finished transfer of one file.
 */
abstract class FtpTransferEvent extends EventObject
{
	private String mstrFilename;
	private String mstrPath;
	private String mstrLocalPath;
	private long mlSize;
	private long mlTime;

	FtpTransferEvent(Object source, String strFilename, String strPath, String strLocalPath, long lSize, long lTime)
	{
		super(source);
		mstrFilename = strFilename;
		mstrPath = strPath;
		mstrLocalPath = strLocalPath;
		mlSize = lSize;
		mlTime = lTime;
	}

	public String getFilename() { return mstrFilename; }
	public String getPath() { return mstrPath; }
	public String getLocalPath() { return mstrLocalPath; }
	public long getSize() { return mlSize; }
	public long getTime() { return mlTime; }
}
