/*
 * Stand-in for the commercial SFTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * JSch (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp.events;

import java.util.EventObject;

/**
 * A finished transfer of one file.
 */
abstract class SftpTransferEvent extends EventObject
{
	private String mstrFilename;
	private String mstrPath;
	private String mstrLocalPath;
	private long mlFilesize;
	private long mlTime;

	SftpTransferEvent(Object source, String strFilename, String strPath, String strLocalPath, long lFilesize, long lTime)
	{
		super(source);
		mstrFilename = strFilename;
		mstrPath = strPath;
		mstrLocalPath = strLocalPath;
		mlFilesize = lFilesize;
		mlTime = lTime;
	}

	public String getFilename() { return mstrFilename; }
	public String getPath() { return mstrPath; }
	public String getLocalPath() { return mstrLocalPath; }
	public long getFilesize() { return mlFilesize; }
	public long getTime() { return mlTime; }
}
