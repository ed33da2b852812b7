/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader;

/**
 * The libraries doing the work here need no licence: the licence handed in is left as it is.
 */
public class LicenseManager
{
	public static void install(Object license)
	{
	}
}
