/*
 * Stand-in for the commercial SFTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * JSch (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp.events;

import java.util.EventObject;

public class SftpChangeDirEvent extends EventObject
{
	public SftpChangeDirEvent(Object source)
	{
		super(source);
	}
}
