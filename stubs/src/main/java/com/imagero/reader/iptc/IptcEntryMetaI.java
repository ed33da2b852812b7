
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
