/*
 * Extends the file-item contract so that every copy and rename method returns this cargo type. It
 * adds a read-only app ID, plus a version number and a recheck flag that can each be read and set.
 */
package se.obmevo.cargo;

import java.io.Serializable;

import se.obmevo.IFileItem;

public interface ICargoFileItem
extends IFileItem, Serializable
{
	@Override
	 ICargoFileItem appendFileName(String strFileName);
	@Override
	 ICargoFileItem copyWithFileName(String strFileName);
	@Override
	 ICargoFileItem copyWithParent();

	@Override
	 ICargoFileItem copyWithParentFilePath(String strParentFilePath);
	@Override
	 ICargoFileItem copyWithParentFilePathAndName
	(
		String strParentFilePath,
		String strFileName
	);

	public int getDropboxAppID();

	@Override
	 ICargoFileItem getCopy();

	public int getVersionNumber();
	public boolean needsRecheck();
	public void setNeedsRecheck(boolean fNeedsRecheck);
	public void setVersionNumber(int iVersionNumber);

}
