/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The file an image is read from and, for writes, the file the result goes to.
 */
public class IOParameterBlock
{
	private File mfileSource;
	private File mfileDestination;
	private InputStream minput;

	public IOParameterBlock(File fileSource)
	{
		mfileSource = fileSource;
	}

	public File getSource()
	{
		return mfileSource;
	}

	public File getDestination()
	{
		return mfileDestination;
	}

	public void setDestination(File fileDestination)
	{
		mfileDestination = fileDestination;
	}

	/** The stream reading the source, opened on first use; IOUtils.closeStream closes it. */
	public InputStream getInputStream() throws IOException
	{
		if (minput == null)
			minput = new BufferedInputStream(new FileInputStream(mfileSource));
		return minput;
	}

	public void closeStream() throws IOException
	{
		if (minput != null)
			minput.close();
		minput = null;
	}
}
