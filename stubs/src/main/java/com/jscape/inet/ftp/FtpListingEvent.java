/*
 * Stand-in for the commercial FTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * commons-net (org.apache.commons.net.ftp).
 */
package com.jscape.inet.ftp;

import java.util.EventObject;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class FtpListingEvent extends EventObject
{
	private List<FtpFile> mlstFile;

	public FtpListingEvent(Object source, List<FtpFile> lstFile)
	{
		super(source);
		mlstFile = lstFile;
	}

	public Enumeration<FtpFile> getListing()
	{
		return new Vector<FtpFile>(mlstFile).elements();
	}
}
