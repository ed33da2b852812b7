/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader.iptc;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.imaging.ImagingException;
import org.apache.commons.imaging.bytesource.ByteSource;
import org.apache.commons.imaging.formats.jpeg.JpegConstants;
import org.apache.commons.imaging.formats.jpeg.JpegImageParser;
import org.apache.commons.imaging.formats.jpeg.JpegImagingParameters;
import org.apache.commons.imaging.formats.jpeg.JpegPhotoshopMetadata;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcBlock;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcConstants;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcParser;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcRecord;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcType;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcTypes;
import org.apache.commons.imaging.formats.jpeg.iptc.PhotoshopApp13Data;
import org.apache.commons.imaging.formats.jpeg.xmp.JpegRewriter;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.StringValue;
import com.drew.metadata.iptc.IptcDirectory;
import com.imagero.reader.IOParameterBlock;
import com.imagero.reader.ImageProcOptions;

/**
 * Reads and writes the IPTC data of images.
 */
public class IPTC
{
	public enum MetaType
	{
		TYPE_STANDARD,
		TYPE_CUSTOM
	}

	private static final Map<Integer, IptcEntryMetaI> mmapCustom = new HashMap<Integer, IptcEntryMetaI>();

	static synchronized void register(IptcEntryMetaI meta)
	{
		mmapCustom.put(meta.getRecord() << 8 | meta.getDataset(), meta);
	}

	static synchronized void unregister(IptcEntryMetaI meta)
	{
		mmapCustom.remove(meta.getRecord() << 8 | meta.getDataset(), meta);
	}

	/** The registered custom dataset of that number, else the standard one. */
	public static synchronized IptcEntryMetaI getEntryMeta(int iRecord, int iDataset)
	{
		IptcEntryMetaI meta = mmapCustom.get(iRecord << 8 | iDataset);
		return meta != null ? meta : new StandardEntryMeta(iRecord, iDataset);
	}

	static IptcType getIptcType(int iDataset)
	{
		for (IptcTypes type : IptcTypes.values())
			if (type.getType() == iDataset)
				return type;
		return IptcTypes.getUnknown(iDataset);
	}

	public IPTCEntryCollection getIPTC(IOParameterBlock iopb) throws IOException
	{
		try
		{
			return getIPTC(ImageMetadataReader.readMetadata(iopb.getInputStream()));
		}
		catch (ImageProcessingException e)
		{
			throw new IOException("Could not read the IPTC data of " + iopb.getSource(), e);
		}
	}

	public IPTCEntryCollection getIPTC(ImageProcOptions options)
	{
		return getIPTC(options.getImageFile().getMetadata());
	}

	/**
	 * metadata-extractor keys each dataset as record &lt;&lt; 8 | dataset; text is kept with its
	 * bytes, the version datasets as two-byte and urgency as one-byte numbers.
	 */
	private IPTCEntryCollection getIPTC(Metadata metadata)
	{
		IPTCEntryCollection collection = new IPTCEntryCollection();

		for (IptcDirectory dir : metadata.getDirectoriesOfType(IptcDirectory.class))
		{
			for (com.drew.metadata.Tag tag : dir.getTags())
			{
				int iTag = tag.getTagType();
				IptcEntryMetaI meta = getEntryMeta(iTag >> 8, iTag & 0xFF);
				Object obj = dir.getObject(iTag);

				if (obj instanceof StringValue[])
					for (StringValue value : (StringValue[])obj)
						collection.addEntry(meta, value.getBytes());
				else if (obj instanceof StringValue)
					collection.addEntry(meta, ((StringValue)obj).getBytes());
				else if (obj instanceof Integer && iTag == IptcDirectory.TAG_URGENCY)
					collection.addEntry(meta, new byte[] { ((Integer)obj).byteValue() });
				else if (obj instanceof Integer)
					collection.addEntry(meta, new byte[] { (byte)((Integer)obj >> 8), ((Integer)obj).byteValue() });
				else if (obj != null)
					collection.addEntry(meta, obj.toString().getBytes());
			}
		}
		return collection;
	}

	/** Writes the block's source JPEG with the collection as its IPTC data to the block's destination. */
	public void insertIPTC(IPTCEntryCollection collection, IOParameterBlock iopb) throws IOException
	{
		byte[] rgbSource = Files.readAllBytes(iopb.getSource().toPath());
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try
		{
			// Photoshop blocks other than IPTC (resolution, paths ...) are kept.
			JpegPhotoshopMetadata photoshop = new JpegImageParser().getPhotoshopMetadata(ByteSource.array(rgbSource), new JpegImagingParameters());
			List<IptcBlock> lstBlock = photoshop == null ? new ArrayList<IptcBlock>() : photoshop.photoshopApp13Data.getNonIptcBlocks();
			byte[] rgbIptc = withEnvelope(photoshop == null ? lstBlock : photoshop.photoshopApp13Data.getRawBlocks(),
					new IptcParser().writeIptcBlock(collection.toIptcRecords()));

			lstBlock.add(new IptcBlock(IptcConstants.IMAGE_RESOURCE_BLOCK_IPTC_DATA, new byte[0], rgbIptc));
			new App13Rewriter().write(rgbSource, out, new IptcParser().writePhotoshopApp13Segment(new PhotoshopApp13Data(new ArrayList<IptcRecord>(), lstBlock)));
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

	/**
	 * commons-imaging writes the application record alone, as version 2 and without a coded
	 * character set: the file's envelope record (its coded character set 1:90 among them) goes
	 * before it and the file's application record version is kept, so its text reads as before.
	 */
	private static byte[] withEnvelope(List<IptcBlock> lstFileBlock, byte[] rgbIptc) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		for (IptcBlock block : lstFileBlock)
		{
			byte[] rgb = block.getBlockData();
			for (int i = 0, iLength; block.isIptcBlock() && i + 5 <= rgb.length && rgb[i] == 0x1C; i += iLength)
			{
				iLength = 5 + ((rgb[i + 3] & 0xFF) << 8 | rgb[i + 4] & 0xFF);
				if (rgb[i + 1] == 1)
					out.write(rgb, i, iLength);
				else if (rgb[i + 1] == IPTC_Record.APPLICATION && rgb[i + 2] == 0)
					// commons-imaging's block starts with 1C 02 00 00 02 and the version
					System.arraycopy(rgb, i + 5, rgbIptc, 5, 2);
			}
		}
		out.write(rgbIptc);
		return out.toByteArray();
	}

	/** commons-imaging's rewrite of a JPEG's Photoshop segment (as JpegIptcRewriter.writeIptc), given the segment. */
	private static class App13Rewriter extends JpegRewriter
	{
		void write(byte[] rgbSource, OutputStream out, byte[] rgbApp13) throws ImagingException, IOException
		{
			List<JFIFPiece> lstPiece = removePhotoshopApp13Segments(analyzeJfif(ByteSource.array(rgbSource)).pieces);
			writeSegments(out, insertAfterLastAppSegments(lstPiece, Arrays.asList(new JFIFPieceSegment(JpegConstants.JPEG_APP13_MARKER, rgbApp13))));
		}
	}
}
