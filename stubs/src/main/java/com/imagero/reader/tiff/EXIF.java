/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader.tiff;

import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifSubIFDDirectory;

/**
 * The EXIF data of an image.
 */
public class EXIF
{
	private Metadata mmetadata;

	public EXIF(Metadata metadata)
	{
		mmetadata = metadata;
	}

	/** The Exif sub-directory (exposure, lens, dates ...); without entries when the image has none. */
	public ImageFileDirectory getExifIfd()
	{
		ExifSubIFDDirectory dir = mmetadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
		return new ImageFileDirectory(dir == null ? new ExifSubIFDDirectory() : dir);
	}
}
