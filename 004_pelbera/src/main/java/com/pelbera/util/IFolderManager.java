package com.pelbera.util;

import java.io.File;

/**
 * Interface definition for the folder manager used for log files.
 * <p>
 * A folder manager is used by the log utility. It should be provided as
 * 
 * <pre>
 * LogUtil.setFolderManager(folderManager);
 * </pre>
 * 
 * where folderManager is the class that implemented this interface.
 *
 */
public interface IFolderManager {
	/**
	 * Should return a cache folder.
	 * @return A cache folder.
	 */
	File getCacheFolder();

	/**
	 * Should return a lib path.
	 * @return A lib path/folder.
	 */
	File getLibFolder();

	/**
	 * Should return a log folder.
	 * @return A log folder.
	 */
	File getLogFolder();

	/**
	 * Should return the temp file prefix.
	 * @return The temp file prefix.
	 */
	String getTempFilePrefix();

	/**
	 * Should return a temp folder.
	 * @return A temp folder.
	 */
	File getTempFolder();
}
