/*
 * Stand-in for the commercial FTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * commons-net (org.apache.commons.net.ftp).
 */
package com.jscape.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileEntryParser;

/**
 * Reads a listing line by line through parseLine, skipping blank and "total" lines.
 */
abstract class ListingParser implements FtpFileParser
{
	private final FTPFileEntryParser mparser;

	ListingParser(FTPFileEntryParser parser)
	{
		mparser = parser;
	}

	static FtpFile toFtpFile(FTPFile file)
	{
		if (file == null)
			return null;
		return new FtpFile(file.getName(), file.getSize(), file.isDirectory(),
		                   file.getTimestamp() == null ? null : file.getTimestamp().getTime(), file.getRawListing());
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Enumeration parse(BufferedReader in) throws IOException
	{
		Vector vfile = new Vector();
		String strLine;
		FtpFile file;

		while ((strLine = in.readLine()) != null)
		{
			if (strLine.trim().length() == 0 || strLine.startsWith("total "))
				continue;
			file = parseLine(strLine);
			if (file != null)
				vfile.add(file);
		}
		return vfile.elements();
	}

	public FtpFile parseLine(String str)
	{
		return toFtpFile(mparser.parseFTPEntry(str));
	}
}
