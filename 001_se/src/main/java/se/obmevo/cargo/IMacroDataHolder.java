/*
 * Supplies a file, a job, holders for other files by index, and string values by key.
 */
package se.obmevo.cargo;

import se.obmevo.cargo.system.CargoFile;
import se.obmevo.cargo.system.Job;

public interface IMacroDataHolder
{
	public CargoFile getFile();

	public IMacroDataHolder getFileDataHolder(int iFileIndex);

	public Job getJob();

	public String getMapValue(String strKey);
}
