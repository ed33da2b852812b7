/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader.tiff;

import java.lang.reflect.Array;

import com.drew.metadata.Directory;

/**
 * One tag of a directory with its values.
 */
public class IFDEntry
{
	public final int tag;

	private Directory mdir;

	IFDEntry(Directory dir, int iTag)
	{
		mdir = dir;
		tag = iTag;
	}

	/** The first iMax values, separated by spaces. */
	public String getValuesAsString(int iMax)
	{
		Object obj = mdir.getObject(tag);
		StringBuilder str = new StringBuilder();

		if (obj == null || !obj.getClass().isArray())
			return mdir.getString(tag);
		for (int i = 0, iM = Math.min(iMax, Array.getLength(obj)); i < iM; i++)
			str.append(i > 0 ? " " : "").append(Array.get(obj, i));
		return str.toString();
	}
}
