/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader.iptc;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.imaging.formats.jpeg.iptc.IptcTypes;

/**
 * A dataset of the IIM standard: the name as commons-imaging knows it ("unknown" for others),
 * the longest value and whether it may repeat as the IIM specification gives them.
 */
class StandardEntryMeta implements IptcEntryMetaI
{
	/** Application record datasets as "dataset:maximum length", "r" marking the repeatable ones. */
	private static final String APPLICATION_DATASETS = "0:2 3:67 4:68r 5:64 7:64 8:2 10:1 12:236r 15:3 20:32r 22:32 25:64r 26:3r "
	                                                   + "27:64r 30:8 35:11 37:8 38:11 40:256 42:2 45:10r 47:8r 50:8r 55:8 60:11 62:8 "
	                                                   + "63:11 65:32 70:10 75:1 80:32r 85:32r 90:32 92:32 95:32 100:3 101:64 103:32 "
	                                                   + "105:256 110:32 115:32 116:128 118:128r 120:2000 122:32r 131:1 135:3";
	private static final Map<Integer, String> MAP_DATASET = new HashMap<Integer, String>();

	static
	{
		for (String str : APPLICATION_DATASETS.split(" "))
			MAP_DATASET.put(Integer.valueOf(str.substring(0, str.indexOf(':'))), str.substring(str.indexOf(':') + 1));
	}

	private int miRecord;
	private int miDataset;
	private String mstrName = "unknown";
	private String mstrSpec;

	StandardEntryMeta(int iRecord, int iDataset)
	{
		miRecord = iRecord;
		miDataset = iDataset;
		if (iRecord == IPTC_Record.APPLICATION && IPTC.getIptcType(iDataset) instanceof IptcTypes)
			mstrName = IPTC.getIptcType(iDataset).getName();
		mstrSpec = iRecord == IPTC_Record.APPLICATION ? MAP_DATASET.get(iDataset) : null;
	}

	@Override public int getRecord() { return miRecord; }
	@Override public int getDataset() { return miDataset; }
	@Override public String getName() { return mstrName; }
	@Override public boolean isCustom() { return false; }
	@Override public IPTC.MetaType getType() { return IPTC.MetaType.TYPE_STANDARD; }

	/** For datasets the table lacks, the longest standard length (two length bytes). */
	@Override
	public long getMaxSize()
	{
		return mstrSpec == null ? 0x7FFF : Long.parseLong(mstrSpec.replace("r", ""));
	}

	@Override
	public boolean isRepeatable()
	{
		return mstrSpec != null && mstrSpec.endsWith("r");
	}

	@Override
	public int getRepeatCount()
	{
		return isRepeatable() ? Integer.MAX_VALUE : 1;
	}
}
