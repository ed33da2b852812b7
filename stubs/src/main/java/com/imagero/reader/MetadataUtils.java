/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.exif.ExifDirectoryBase;
import com.imagero.reader.tiff.ImageFileDirectory;

public class MetadataUtils
{
	/** Every EXIF directory of the image (IFD0, Exif, GPS, thumbnail ...), in file order. */
	public static ImageFileDirectory[] getExif(IOParameterBlock iopb) throws IOException
	{
		List<ImageFileDirectory> lstIFD = new ArrayList<ImageFileDirectory>();

		try
		{
			for (Directory dir : ImageMetadataReader.readMetadata(iopb.getInputStream()).getDirectories())
				if (dir instanceof ExifDirectoryBase)
					lstIFD.add(new ImageFileDirectory(dir));
		}
		catch (ImageProcessingException e)
		{
			throw new IOException("Could not read the EXIF data of " + iopb.getSource(), e);
		}
		return lstIFD.toArray(new ImageFileDirectory[lstIFD.size()]);
	}
}
