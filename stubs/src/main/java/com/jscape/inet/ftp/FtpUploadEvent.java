/*
 * Stand-in for the commercial FTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * commons-net (org.apache.commons.net.ftp).
 */
package com.jscape.inet.ftp;

public class FtpUploadEvent extends FtpTransferEvent
{
	public FtpUploadEvent(Object source, String strFilename, String strPath, String strLocalPath, long lSize, long lTime)
	{
		super(source, strFilename, strPath, strLocalPath, lSize, lTime);
	}
}
