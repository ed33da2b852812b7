/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader.tiff;

import com.drew.metadata.Directory;

/**
 * One EXIF/TIFF image file directory; its entries are read through get.
 */
public class ImageFileDirectory
{
	public final IFDGetter get;

	public ImageFileDirectory(Directory dir)
	{
		get = new IFDGetter(dir);
	}
}
