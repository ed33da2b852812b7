
package com.imagero.reader.tiff;

import com.drew.metadata.Directory;

/**
 * One EXIF/TIFF image file directory; its entries are read through get.
 */
public class ImageFileDirectory
{
	public final IFDGetter get;

	public ImageFileDirectory(Directory dir)
	{
		get = new IFDGetter(dir);
	}
}
