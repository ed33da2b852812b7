/*
 * Stand-in for the commercial FTP client library that se.obmevo.core.ftp was written against
 * (not served by any registry). Only the members the own code calls; the work is handed on to
 * commons-net (org.apache.commons.net.ftp).
 */
package com.jscape.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Turns the lines of a LIST answer into FtpFile entries.
 */
public interface FtpFileParser
{
	@SuppressWarnings("rawtypes")
	Enumeration parse(BufferedReader in) throws IOException;
}
