/*
 * Stand-in for the commercial SFTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * JSch (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp;

public class SftpException extends RuntimeException
{
	public SftpException(String strMessage, Throwable cause)
	{
		super(strMessage, cause);
	}
}
