/*
 * Wraps one java.io.File as an IFileItem, answering each query by delegating to that File with a
 * fixed default when it is null (false, 0, an empty string or array, or null). The copy methods
 * build new items for paths derived from this one and leave this item unchanged. The only other
 * state is the output stream: outputStream opens it and keeps it in a field, writeFile writes
 * through it, and closeOutputStream releases it. inputStream opens a new stream on every call and
 * does not keep it.
 */
package se.obmevo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.logging.Level;

import se.obmevo.core.LUtil;

public class FileItem implements IFileItem, Serializable
{
	private final static long serialVersionUID = 0x1L;

	/**
	 * The wrapped file. It may be null, and each getter below checks for that first.
	 */
	private File mfile;
	/**
	 * Transient, so it is not serialized; after deserialization it is null until outputStream
	 * opens a new stream.
	 */
	private transient FileOutputStream moutput;

	/**
	 * Creates a new file item based on the given java file.
	 * 
	 * @param file The file.
	 */
	public FileItem(File file)
	{
		mfile = file;
	}

	public FileItem(String strPath)
	{
		this(new File(strPath));
	}

	@Override
	public void addLocalFileListener(FileItemLocalListener listener)
	{

	}

	public IFileItem appendFileName(String strFileName)
	{
		// Treats this item as the parent directory, e.g. "/data" plus "a.txt" gives "/data/a.txt";
		// with a null file, File uses the child name alone.
		return new FileItem(new File(getFile(), strFileName));
	}

	public boolean canExecute()
	{
		return getFile() == null ? false : getFile().canExecute();
	}

	public boolean canRead()
	{
		return getFile() == null ? false : getFile().canRead();
	}

	public boolean canWrite()
	{
		return getFile() == null ? false : getFile().canWrite();
	}

	/**
	 * Closes the output stream if one exists. It can be called multiple times safely.
	 */
	public void closeOutputStream()
	{
		if (moutput != null)
		{
			try
			{
				// Flush and close sit in separate try blocks, so a failed flush still leads to a
				// close attempt.
				moutput.flush();
			}
			catch (Exception e)
			{

			}

			try
			{
				moutput.close();
			}
			catch (Exception ex)
			{

			}
		}
		// Cleared even if closing failed, so the next outputStream call opens a new stream rather
		// than reusing a broken one.
		moutput = null;
	}

	public IFileItem copyWithFileName(String strName)
	{
		// Builds a sibling, e.g. "/data/a.txt" with "b.txt" gives "/data/b.txt"; a bare name with
		// no parent gives just the new name.
		return new FileItem(new File(getFile().getParentFile(), strName));
	}

	public FileItem copyWithParent()
	{
		return new FileItem(getFile().getParentFile());
	}

	public FileItem copyWithParentFilePath(final String strPath)
	{
		// Moves the name under a new parent, e.g. "/a/b.txt" with "/c" gives "/c/b.txt"; for a
		// directory the empty child name leaves just "/c".
		return new FileItem(new File(strPath, isDirectory() ? "" : getFileName()));
	}

	public FileItem copyWithParentFilePathAndName(final String strPath, final String strFileName)
	{
		// A null or empty name makes strPath alone the whole path.
		return new FileItem(strFileName != null && strFileName.length() > 0 ? new File(strPath, strFileName) : new File(strPath));
	}

	/**
	 * Creates the file output stream for the given file and append state. Performs a sanity check on the path before creating the
	 * stream.
	 * 
	 * @param file The file.
	 * @param fAppend The append state.
	 * @return The output stream.
	 * @throws FileNotFoundException If a file is not found or the path check fails.
	 */
	private FileOutputStream createOutputStream(File file, boolean fAppend) throws FileNotFoundException
	{
		// A null file is checked as an empty path. When LUtil.getAlphaCharacterCount with limit 3
		// returns less than 3, no stream is opened and FileNotFoundException is thrown.
		if (LUtil.getAlphaCharacterCount(file == null ? "" : file.getPath(), 3) < 3)
		{
			throw new FileNotFoundException("creation of output stream prevented due to possible error for path " + file);
		}
		return new FileOutputStream(file, fAppend);
	}

	public boolean deleteFile()
	{
		return LUtil.delete(getFile(), null);
	}

	public boolean fileExists()
	{
		if (getFile() != null && getFile().exists()) return true;
		return false;
	}

	public long fileSize()
	{
		return getFile() == null ? 0 : getFile().length();
	}

	public IFileItem getCopy()
	{
		return new FileItem(getFile());
	}

	public File getFile()
	{
		return mfile;
	}

	public String getFileName()
	{
		return getFile() == null ? "" : getFile().getName();
	}

	/**
	 * Returns a path for this file. The path format will follow Unix style standard with forward slashes.
	 * 
	 * @return The path.
	 */
	public String getFilePath()
	{
		// Only the separators change, e.g. "C:\dir\a.txt" becomes "C:/dir/a.txt"; isSameFile
		// compares paths in this form.
		return getFile() == null ? "" : getFile().getPath().replaceAll("[\\\\]", "/");
	}

	@Override
	public File getLocalFile()
	{
		return getFile();
	}

	public String getParentFileName()
	{
		return getFile() == null ? null : getFile().getParent();
	}

	public String getParentFilePath()
	{
		// Returns null when the file has no parent, like getParentFileName.
		return getFile() == null ? null : getFile().getParent();
	}

	public boolean hasLocalFile()
	{
		return fileExists();
	}

	@Override
	public InputStream inputStream()
	{
		try
		{
			// Returns null, not an exception, for a missing file or a directory, so callers must
			// check for null and close the stream they receive.
			if (!isFile() || !fileExists()) return null;
			return new FileInputStream(getFile());
		}
		catch (Exception e)
		{
			LUtil.log(Level.SEVERE, "Could not create file input stream for file " + this, e);

			return null;
		}
	}

	public boolean isDirectory()
	{
		if (getFile() != null && getFile().isDirectory()) return true;
		return false;
	}

	public boolean isFile()
	{
		if (getFile() != null && getFile().isFile()) return true;
		return false;
	}

	public boolean isHidden()
	{
		// A null file is reported as hidden, unlike the other checks, which return false for null.
		if (getFile() == null || getFile().isHidden()) return true;
		return false;
	}

	@Override
	public boolean isInCloud()
	{
		return false;
	}

	public boolean isSameFile(IFileItem file)
	{
		// Compares path strings rather than canonical files, so "a/../b" and "b" do not match,
		// while "x\y" and "x/y" do.
		if (file != null && getFilePath().equals(file.getFilePath())) return true;
		return false;
	}

	public long lastModified()
	{
		return getFile() == null ? 0L : getFile().lastModified();
	}

	public String[] listFileNames()
	{
		return getFile() == null ? new String[0] : getFile().list();
	}

	public IFileItem[] listFiles()
	{
		File[] rgfile = getFile() == null ? null : getFile().listFiles();
		// listFiles() returns null for non-directories and on I/O errors
		if (rgfile == null) rgfile = new File[0];
		// Each entry is wrapped in a new FileItem with no open stream.
		IFileItem[] rgData = new IFileItem[rgfile.length];
		for (int i = 0, iM = rgfile.length; i < iM; i++)
		{
			rgData[i] = new FileItem(rgfile[i]);
		}
		rgfile = null;

		return rgData;
	}

	public boolean mkdirs()
	{
		if (getFile() != null)
		{
			return getFile().mkdirs();
		}
		return false;
	}

	public OutputStream outputStream(boolean fAppend) throws IOException
	{
		// Only one output stream is kept per item, so an earlier one is flushed and closed before
		// the new one replaces it.
		if (moutput != null)
		{
			closeOutputStream();
		}
		try
		{
			moutput = createOutputStream(getFile(), fAppend);
		}
		catch (Exception e)
		{
			moutput = null;

			LUtil.log(Level.SEVERE, "Could not create file output stream for file " + this, e);
		}
		// Any failure, including the path check, is logged and then rethrown as one IOException
		// naming this item.
		if (moutput == null)
		{
			throw new IOException("Could not create output stream for " + toString());
		}
		return moutput;
	}

	@Override
	public void removeLocalFileListener(FileItemLocalListener listener)
	{

	}

	public boolean renameTo(IFileItem file)
	{
		// Only items that report a local file are renamed; a cloud target returns false without
		// attempting the rename.
		if (!file.isInCloud())
		{
			if (getFile().renameTo(file.getLocalFile()))
			{
				return true;
			}
		}

		return false;
	}

	public void setLastModifiedTime(final long time)
	{
		if (getFile() != null)
		{
			getFile().setLastModified(time);
		}
	}

	public String toString()
	{
		return getFile() == null ? "<No file>" : getFile().getPath();
	}

	public long writeFile(final InputStream input) throws IOException
	{
		OutputStream output = outputStream(false);
		// Buffer of 1,024,000 bytes. A 2,500,000-byte input takes at least three reads, and the
		// method returns 2,500,000.
		byte[] rgb = new byte[1024 * 1000];
		boolean fRun = true;
		int iRead = 0;
		long lTot = 0L;
		while (fRun)
		{
			iRead = input.read(rgb);
			if (iRead == -1)
			{
				fRun = false;
				break;
			}
			lTot += iRead;
			output.write(rgb, 0, iRead);
		}
		// Closes the stream that outputStream(false) opened, which truncated the file first; the
		// count covers only bytes actually written.
		closeOutputStream();
		output = null;
		rgb = null;

		return lTot;
	}
}
