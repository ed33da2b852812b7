/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader.tools;

import java.io.IOException;

import com.imagero.reader.IOParameterBlock;

public class IOUtils
{
	public static void closeStream(IOParameterBlock iopb) throws IOException
	{
		if (iopb != null)
			iopb.closeStream();
	}
}
