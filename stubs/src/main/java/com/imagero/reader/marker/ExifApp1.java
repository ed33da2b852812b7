/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader.marker;

import com.drew.metadata.Metadata;
import com.imagero.reader.tiff.EXIF;

/**
 * The APP1 marker holding the EXIF data.
 */
public class ExifApp1
{
	public static final String NAME = "APP1";

	private Metadata mmetadata;

	public ExifApp1(Metadata metadata)
	{
		mmetadata = metadata;
	}

	public EXIF getExif()
	{
		return new EXIF(mmetadata);
	}
}
