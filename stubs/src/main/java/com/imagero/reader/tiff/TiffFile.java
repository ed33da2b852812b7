
package com.imagero.reader.tiff;

import java.io.File;
import java.io.InputStream;

import com.drew.metadata.Metadata;
import com.imagero.reader.ImageFile;

public class TiffFile extends ImageFile
{
	public TiffFile(File file, InputStream input, Metadata metadata)
	{
		super(file, input, metadata);
	}
}
