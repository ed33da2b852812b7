/*
 * Stand-in for the commercial FTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * commons-net (org.apache.commons.net.ftp).
 */
package com.jscape.inet.ftp;

import java.util.EventObject;

public class FtpCommandEvent extends EventObject
{
	private String mstrCommand;

	public FtpCommandEvent(Object source, String strCommand)
	{
		super(source);
		mstrCommand = strCommand;
	}

	public String getCommand()
	{
		return mstrCommand;
	}
}
