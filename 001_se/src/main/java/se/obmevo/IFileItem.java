/*
 * Contract for a file abstraction that may be local or in the cloud, covering path queries, copies
 * with changed path parts, listing, streams, renaming and listeners. isInCloud and getLocalFile
 * let FileItem.renameTo decide whether a target has a local File it can rename to. outputStream
 * and closeOutputStream work as a pair, with the item keeping the open stream between the two
 * calls.
 */
package se.obmevo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public interface IFileItem extends Serializable
{
	public void addLocalFileListener(FileItemLocalListener listener);

	public IFileItem appendFileName(String strFileName);

	public boolean canExecute();

	public boolean canRead();

	public boolean canWrite();

	/**
	 * Closes the output stream if one exists. It can be called multiple times safely.
	 */
	public void closeOutputStream();

	public IFileItem copyWithFileName(String strName);

	public IFileItem copyWithParent();

	public IFileItem copyWithParentFilePath(final String strPath);

	public IFileItem copyWithParentFilePathAndName(final String strPath, final String strFileName);

	public boolean deleteFile();

	public boolean fileExists();

	public long fileSize();

	public IFileItem getCopy();

	public String getFileName();

	/**
	 * Returns a path for this file. The path format will follow Unix style standard with forward slashes.
	 * 
	 * @return The path.
	 */
	public String getFilePath();

	public File getLocalFile();

	public String getParentFileName();

	public String getParentFilePath();

	public boolean hasLocalFile();

	/**
	 * In FileItem this returns null instead of throwing when the file is missing or is not a
	 * regular file.
	 */
	public InputStream inputStream();

	public boolean isDirectory();

	public boolean isFile();

	public boolean isHidden();

	public boolean isInCloud();

	public boolean isSameFile(IFileItem file);

	public long lastModified();

	public String[] listFileNames();

	public IFileItem[] listFiles();

	public boolean mkdirs();

	/**
	 * In FileItem a stream already open on the item is closed before the new one is returned.
	 */
	public OutputStream outputStream(boolean fAppend) throws IOException;

	public void removeLocalFileListener(FileItemLocalListener listener);

	public boolean renameTo(IFileItem file);

	public void setLastModifiedTime(final long time);

	/**
	 * In FileItem this opens the output without append, copies until the input ends, closes the
	 * output and returns the number of bytes copied.
	 */
	public long writeFile(final InputStream input) throws IOException;

}
