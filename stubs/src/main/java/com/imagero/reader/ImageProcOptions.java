/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader;

import java.io.IOException;

/**
 * Opens the image of a parameter block.
 */
public class ImageProcOptions
{
	private ImageFile mfile;

	public ImageProcOptions(IOParameterBlock iopb) throws IOException
	{
		mfile = ImageFile.open(iopb);
	}

	public ImageFile getImageFile()
	{
		return mfile;
	}

	/** The image file reads itself, so it is also the reader to close. */
	public ImageFile getImageReader()
	{
		return mfile;
	}
}
