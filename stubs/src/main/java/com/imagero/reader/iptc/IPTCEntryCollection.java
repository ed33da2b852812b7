/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader.iptc;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.imaging.formats.jpeg.iptc.IptcRecord;

/**
 * The IPTC datasets of an image, in file order.
 */
public class IPTCEntryCollection
{
	private List<IPTCEntry> mlstEntry = new ArrayList<IPTCEntry>();

	public void addEntry(IptcEntryMetaI meta, byte[] rgbData)
	{
		mlstEntry.add(new IPTCEntry(meta, rgbData));
	}

	public void removeEntry(IPTCEntry entry)
	{
		mlstEntry.remove(entry);
	}

	/** The entries of the record, one array per dataset, datasets in the order first met. */
	public IPTCEntry[][] getEntries(int iRecord)
	{
		Map<Integer, List<IPTCEntry>> map = new LinkedHashMap<Integer, List<IPTCEntry>>();

		for (IPTCEntry entry : mlstEntry)
			if (entry.getEntryMeta().getRecord() == iRecord)
				map.computeIfAbsent(entry.getEntryMeta().getDataset(), i -> new ArrayList<IPTCEntry>()).add(entry);
		return map.values().stream().map(lst -> lst.toArray(new IPTCEntry[lst.size()])).toArray(IPTCEntry[][]::new);
	}

	/**
	 * The application record as commons-imaging writes it. The bytes go through ISO-8859-1 one to
	 * one, so they are written unchanged; the record version is written by commons-imaging itself.
	 */
	public List<IptcRecord> toIptcRecords()
	{
		List<IptcRecord> lstRecord = new ArrayList<IptcRecord>();

		for (IPTCEntry entry : mlstEntry)
		{
			int iDataset = entry.getEntryMeta().getDataset();
			if (entry.getEntryMeta().getRecord() != IPTC_Record.APPLICATION || iDataset == 0)
				continue;
			lstRecord.add(new IptcRecord(IPTC.getIptcType(iDataset), new String(entry.getData(), StandardCharsets.ISO_8859_1)));
		}
		return lstRecord;
	}
}
