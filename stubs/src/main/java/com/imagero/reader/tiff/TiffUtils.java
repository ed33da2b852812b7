/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader.tiff;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.apache.commons.imaging.ImagingException;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcParser;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffImageParser;
import org.apache.commons.imaging.formats.tiff.constants.TiffDirectoryType;
import org.apache.commons.imaging.formats.tiff.fieldtypes.AbstractFieldType;
import org.apache.commons.imaging.formats.tiff.taginfos.TagInfoUndefineds;
import org.apache.commons.imaging.formats.tiff.write.TiffImageWriterLossless;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputField;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

import com.imagero.reader.IOParameterBlock;
import com.imagero.reader.iptc.IPTCEntryCollection;

public class TiffUtils
{
	/** The TIFF tag holding the IPTC datasets as they stand in the file (IPTC-NAA). */
	private static final TagInfoUndefineds TAG_IPTC = new TagInfoUndefineds("IPTC-NAA", 33723, -1, TiffDirectoryType.TIFF_DIRECTORY_ROOT);

	/**
	 * Writes the block's source TIFF to its destination, with the collection as the IPTC data of
	 * the iIFD-th directory.
	 */
	public void insertIPTC(IPTCEntryCollection collection, TiffFile file, int iIFD, IOParameterBlock iopb) throws IOException
	{
		byte[] rgbSource = Files.readAllBytes(iopb.getSource().toPath());
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try
		{
			TiffImageMetadata metadata = (TiffImageMetadata)new TiffImageParser().getMetadata(rgbSource);
			TiffOutputSet set = metadata == null ? new TiffOutputSet() : metadata.getOutputSet();
			TiffOutputDirectory dir = set.findDirectory(iIFD);
			byte[] rgbIPTC = new IptcParser().writeIptcBlock(collection.toIptcRecords());

			if (dir == null)
				dir = set.getOrCreateRootDirectory();
			dir.removeField(TAG_IPTC);
			dir.add(new TiffOutputField(TAG_IPTC, AbstractFieldType.UNDEFINED, rgbIPTC.length, rgbIPTC));
			new TiffImageWriterLossless(rgbSource).write(out, set);
		}
		catch (ImagingException e)
		{
			throw new IOException("Could not write the IPTC data of " + iopb.getSource(), e);
		}
		try (OutputStream outFile = new FileOutputStream(iopb.getDestination()))
		{
			out.writeTo(outFile);
		}
	}
}
