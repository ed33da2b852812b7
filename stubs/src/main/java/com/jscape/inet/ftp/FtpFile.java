/*
 * Stand-in for the commercial FTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * commons-net (org.apache.commons.net.ftp).
 */
package com.jscape.inet.ftp;

import java.util.Date;

/**
 * One entry of a remote folder listing.
 */
public class FtpFile
{
	private String mstrFilename;
	private long mlFilesize;
	private boolean mfDirectory;
	private Date mdate;
	private String mstrLine;

	public FtpFile(String strFilename, long lFilesize, boolean fDirectory, Date date, String strLine)
	{
		mstrFilename = strFilename;
		mlFilesize = lFilesize;
		mfDirectory = fDirectory;
		mdate = date;
		mstrLine = strLine;
	}

	public String getFilename() { return mstrFilename; }
	public long getFilesize() { return mlFilesize; }
	public boolean isDirectory() { return mfDirectory; }
	public Date getDate() { return mdate; }

	@Override
	public String toString()
	{
		return mstrLine != null ? mstrLine : mstrFilename;
	}
}
