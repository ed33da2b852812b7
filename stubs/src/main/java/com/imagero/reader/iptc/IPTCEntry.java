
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
