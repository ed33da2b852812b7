/*
 * Stand-in for the commercial FTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * commons-net (org.apache.commons.net.ftp).
 */
package com.jscape.inet.ftp;

import org.apache.commons.net.ftp.parser.UnixFTPEntryParser;

/**
 * Parser of Unix style listings ("-rw-r--r-- 1 user group 120 Jan 01 12:00 a.txt").
 */
public class UnixParser extends ListingParser
{
	public UnixParser()
	{
		super(new UnixFTPEntryParser());
	}
}
