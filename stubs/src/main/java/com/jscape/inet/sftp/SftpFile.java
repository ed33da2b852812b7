/*
 * Stand-in for the commercial SFTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * JSch (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp;

/**
 * One entry of a remote folder listing.
 */
public class SftpFile
{
	private String mstrFilename;
	private long mlFilesize;
	private boolean mfDirectory;
	private String mstrLine;

	public SftpFile(String strFilename, long lFilesize, boolean fDirectory, String strLine)
	{
		mstrFilename = strFilename;
		mlFilesize = lFilesize;
		mfDirectory = fDirectory;
		mstrLine = strLine;
	}

	public String getFilename() { return mstrFilename; }
	public long getFilesize() { return mlFilesize; }
	public boolean isDirectory() { return mfDirectory; }

	@Override
	public String toString()
	{
		return mstrLine;
	}
}
