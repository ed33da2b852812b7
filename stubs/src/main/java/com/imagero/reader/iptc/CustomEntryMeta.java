/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader.iptc;

/**
 * A dataset defined by the program; registered, IPTC.getEntryMeta gives it for its number.
 */
public class CustomEntryMeta implements IptcEntryMetaI
{
	private boolean mfRegister;
	private int miRecord;
	private int miDataset;
	private String mstrName;
	private long mlMaxSize;
	private int miRepeatCount;

	public CustomEntryMeta(boolean fRegister)
	{
		mfRegister = fRegister;
	}

	public void createCustomIPTCEntyMeta(int iRecord, int iDataset, String strName, long lMaxSize, int iRepeatCount)
	{
		miRecord = iRecord;
		miDataset = iDataset;
		mstrName = strName;
		mlMaxSize = lMaxSize;
		miRepeatCount = iRepeatCount;
		if (mfRegister)
			IPTC.register(this);
	}

	public void unregister()
	{
		IPTC.unregister(this);
	}

	@Override public int getRecord() { return miRecord; }
	@Override public int getDataset() { return miDataset; }
	@Override public String getName() { return mstrName; }
	@Override public long getMaxSize() { return mlMaxSize; }
	@Override public int getRepeatCount() { return miRepeatCount; }
	@Override public boolean isRepeatable() { return miRepeatCount > 1; }
	@Override public boolean isCustom() { return true; }
	@Override public IPTC.MetaType getType() { return IPTC.MetaType.TYPE_CUSTOM; }
}
