/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader.iptc;

/**
 * What an IPTC dataset is: its number, name, size limit and whether it may repeat.
 */
public interface IptcEntryMetaI
{
	int getRecord();
	int getDataset();
	String getName();
	long getMaxSize();
	int getRepeatCount();
	boolean isRepeatable();
	boolean isCustom();
	IPTC.MetaType getType();
}
