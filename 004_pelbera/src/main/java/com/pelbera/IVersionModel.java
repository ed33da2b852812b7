package com.pelbera;

import java.io.IOException;

/**
 * <p>
 * An interface for a model having versions.
 * </p>
 *
 */
public interface IVersionModel extends IPropertyModel
{
	/**
	 * @return A new version <code>IVersionModel</code> model.
	 */
	IVersionModel createVersion() throws InstantiationException, IllegalAccessException, IOException;

	/**
	 * @return The modification time in milliseconds.
	 */
	long getModificationTime();

	/**
	 * @return The (version) chain ID.
	 */
	String getVCID();

	/**
	 * @return The version of the setup.
	 */
	int getVersion();

	/**
	 * @return The (version) instance ID.<br>
	 *         (reference the specific version id of the version chain)
	 */
	String getVIID();

	/**
	 * @param lTime
	 *            The modification time in milliseconds.
	 */
	void setModificationTime(long lTime);

	/**
	 * @param strID
	 *            The version chain ID.
	 */
	void setVCID(String strID);

	/**
	 * @param iVersion
	 *            The version number
	 */
	void setVersion(int iVersion);

	/**
	 * @param strID
	 *            The version instance ID.<br>
	 *            (reference the specific version id of the version chain)
	 */
	void setVIID(String strID);
}
