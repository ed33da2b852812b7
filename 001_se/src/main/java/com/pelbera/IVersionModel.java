/*
 * Declares the versioning contract: copy and version factories that can fail with reflection or
 * I/O errors, plus accessors for modification time, version number, VCID and VIID.
 */
package com.pelbera;

import java.io.IOException;

/**
 * Interface for models supporting version and VIID.
 */

public interface IVersionModel extends IPropertyModel {

	IVersionModel createCopy() throws InstantiationException,
			IllegalAccessException, IOException;

	void setModificationTime(long lTime);

	IVersionModel createVersion() throws InstantiationException,
			IllegalAccessException, IOException;

	void setVCID(String strID);

	void setVersion(int iVersion);

	void setVIID(String strUID);

	long getModificationTime();

	String getVCID();

	int getVersion();

	String getVIID();

}
