/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader.jpeg;

import java.io.File;
import java.io.InputStream;

import com.drew.metadata.Metadata;
import com.imagero.reader.ImageFile;
import com.imagero.reader.marker.JpegMetadataReader;

public class JpegFile extends ImageFile
{
	/** The metadata markers of the file. */
	public final JpegMetadataReader jmr;

	public JpegFile(File file, InputStream input, Metadata metadata)
	{
		super(file, input, metadata);
		jmr = new JpegMetadataReader(metadata);
	}
}
