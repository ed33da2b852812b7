/*
 * Stand-in for the commercial FTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * commons-net (org.apache.commons.net.ftp).
 */
package com.jscape.inet.ftp;

import java.util.EventObject;

public class FtpResponseEvent extends EventObject
{
	private String mstrResponse;

	public FtpResponseEvent(Object source, String strResponse)
	{
		super(source);
		mstrResponse = strResponse;
	}

	public String getResponse()
	{
		return mstrResponse;
	}
}
