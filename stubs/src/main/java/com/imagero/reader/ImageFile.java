/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.drew.imaging.FileType;
import com.drew.imaging.FileTypeDetector;
import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.imagero.reader.jpeg.JpegFile;
import com.imagero.reader.tiff.TiffFile;

/**
 * An image file with the metadata read from it: a JpegFile, a TiffFile or, for other formats,
 * this class itself.
 */
public class ImageFile
{
	private File mfile;
	private InputStream minput;
	private Metadata mmetadata;

	protected ImageFile(File file, InputStream input, Metadata metadata)
	{
		mfile = file;
		minput = input;
		mmetadata = metadata;
	}

	/** Reads the image's metadata from the block's stream and returns the file of its format. */
	static ImageFile open(IOParameterBlock iopb) throws IOException
	{
		BufferedInputStream input = (BufferedInputStream)iopb.getInputStream();
		Metadata metadata;

		try
		{
			FileType type = FileTypeDetector.detectFileType(input);
			metadata = ImageMetadataReader.readMetadata(input);
			if (type == FileType.Jpeg)
				return new JpegFile(iopb.getSource(), input, metadata);
			if (type == FileType.Tiff)
				return new TiffFile(iopb.getSource(), input, metadata);
			return new ImageFile(iopb.getSource(), input, metadata);
		}
		catch (ImageProcessingException e)
		{
			throw new IOException("Could not read the metadata of " + iopb.getSource(), e);
		}
	}

	public File getFile()
	{
		return mfile;
	}

	public InputStream getInput()
	{
		return minput;
	}

	public Metadata getMetadata()
	{
		return mmetadata;
	}

	public void close() throws IOException
	{
		minput.close();
	}
}
