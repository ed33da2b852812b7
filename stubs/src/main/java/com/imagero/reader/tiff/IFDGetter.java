/*
 * Stand-in for the commercial image metadata library that ExifUtil, FTIPTCManager and
 * ServerCustomIPTCManager were written against (not served by any registry). Only the members the
 * own code calls; metadata-extractor (com.drewnoakes) reads, commons-imaging writes IPTC.
 */
package com.imagero.reader.tiff;

import java.util.ArrayList;
import java.util.List;

import com.drew.metadata.Directory;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifDirectoryBase;

/**
 * Reads the entries of a directory: by position, and the common tags by name (ExifUtil.getExif
 * calls these getters by the name a macro gives; null when the directory lacks the tag).
 */
public class IFDGetter
{
	private Directory mdir;
	private List<Integer> mlstTag = new ArrayList<Integer>();

	IFDGetter(Directory dir)
	{
		mdir = dir;
		for (Tag tag : dir.getTags())
			mlstTag.add(tag.getTagType());
	}

	public int entryCount()
	{
		return mlstTag.size();
	}

	public IFDEntry entryAt(int i)
	{
		return new IFDEntry(mdir, mlstTag.get(i));
	}

	public String getImageDescription() { return mdir.getString(ExifDirectoryBase.TAG_IMAGE_DESCRIPTION); }
	public String getMake() { return mdir.getString(ExifDirectoryBase.TAG_MAKE); }
	public String getModel() { return mdir.getString(ExifDirectoryBase.TAG_MODEL); }
	public String getOrientation() { return mdir.getString(ExifDirectoryBase.TAG_ORIENTATION); }
	public String getSoftware() { return mdir.getString(ExifDirectoryBase.TAG_SOFTWARE); }
	public String getDateTime() { return mdir.getString(ExifDirectoryBase.TAG_DATETIME); }
	public String getArtist() { return mdir.getString(ExifDirectoryBase.TAG_ARTIST); }
	public String getCopyright() { return mdir.getString(ExifDirectoryBase.TAG_COPYRIGHT); }
	public String getDateTimeOriginal() { return mdir.getString(ExifDirectoryBase.TAG_DATETIME_ORIGINAL); }
}
