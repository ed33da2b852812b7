/*
 * Stand-in for the commercial SFTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * JSch (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp.events;

public class SftpUploadEvent extends SftpTransferEvent
{
	public SftpUploadEvent(Object source, String strFilename, String strPath, String strLocalPath, long lFilesize, long lTime)
	{
		super(source, strFilename, strPath, strLocalPath, lFilesize, lTime);
	}
}
