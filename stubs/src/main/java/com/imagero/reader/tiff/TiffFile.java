/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader.tiff;

import java.io.File;
import java.io.InputStream;

import com.drew.metadata.Metadata;
import com.imagero.reader.ImageFile;

public class TiffFile extends ImageFile
{
	public TiffFile(File file, InputStream input, Metadata metadata)
	{
		super(file, input, metadata);
	}
}
