/*
 * Stand-in for the commercial SFTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * JSch (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp;

import java.io.IOException;

/**
 * An SFTP failure; the callers treat it as an IOException.
 */
public class SftpException extends IOException
{
	public SftpException(String strMessage, Throwable cause)
	{
		super(strMessage, cause);
	}
}
