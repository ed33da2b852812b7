/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader.iptc;

/**
 * One dataset value of an image's IPTC data, as the bytes stored in the file.
 */
public class IPTCEntry
{
	private IptcEntryMetaI mmeta;
	private byte[] mrgbData;

	public IPTCEntry(IptcEntryMetaI meta, byte[] rgbData)
	{
		mmeta = meta;
		mrgbData = rgbData;
	}

	public IptcEntryMetaI getEntryMeta()
	{
		return mmeta;
	}

	public byte[] getData()
	{
		return mrgbData;
	}
}
