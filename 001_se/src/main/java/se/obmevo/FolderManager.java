/*
 * Supplies the cache, library, log and temporary folders as File objects.
 */
package se.obmevo;

import java.io.File;

public interface FolderManager
{
	File getCacheFolder();

	File getLibFolder();

	File getLogFolder();

	File getTempFolder();

}
