/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader.marker;

import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;

/**
 * The metadata markers of a JPEG file.
 */
public class JpegMetadataReader
{
	private Metadata mmetadata;

	public JpegMetadataReader(Metadata metadata)
	{
		mmetadata = metadata;
	}

	/**
	 * The iIndex-th marker of the name; the EXIF data of a file is read as one APP1 marker.
	 * @return null when there is no such marker
	 */
	public Object getMarker(String strName, int iIndex)
	{
		if (ExifApp1.NAME.equals(strName) && iIndex == 0 && mmetadata.containsDirectoryOfType(ExifIFD0Directory.class))
			return new ExifApp1(mmetadata);
		return null;
	}
}
