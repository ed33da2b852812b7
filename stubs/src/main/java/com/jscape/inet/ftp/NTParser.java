/*
 * Stand-in for the commercial FTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * commons-net (org.apache.commons.net.ftp).
 */
package com.jscape.inet.ftp;

import org.apache.commons.net.ftp.parser.NTFTPEntryParser;

/**
 * Parser of Windows style listings ("01-01-24  12:00PM       120 a.txt").
 */
public class NTParser extends ListingParser
{
	public NTParser()
	{
		super(new NTFTPEntryParser());
	}
}
