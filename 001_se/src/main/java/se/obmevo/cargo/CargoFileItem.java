/*
 * Wraps either a plain java.io.File or a CargoFile behind the ICargoFileItem interface, and most
 * operations first check which of the two is set. When a CargoFile is present and marked as
 * dropboxed, calls are forwarded to a DropboxFileItem built lazily from the CargoFile's Dropbox
 * app ID, server path and file name. Otherwise they go to the CargoFile's local file or to the
 * plain File. State kept across calls is that cached Dropbox item, the currently open local output
 * stream, a version number and a recheck flag. Local streams are opened by outputStream and
 * released by closeOutputStream, and writeFile pairs the two itself.
 */
package se.obmevo.cargo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

import se.obmevo.FileItemLocalListener;
import se.obmevo.IFileItem;
import se.obmevo.cargo.system.CargoFile;
import se.obmevo.core.LUtil;
import se.obmevo.external.dropbox.DropboxApp;

public class CargoFileItem implements ICargoFileItem
{
  /**
   * Leaves mfileCargo null, so every method that checks takes the plain-file branch for this item.
   */
  public CargoFileItem(File item)
  {
    mfile = item;
  }

  /**
   * Leaves mfile null; if item is also null, both fields are empty and the plain-file branches
   * return their empty defaults.
   */
  public CargoFileItem(CargoFile item)
  {
    mfileCargo = item;
  }

  /**
   * Without this overload the version stays at its field default of 1.
   */
  public CargoFileItem(File item, int iVersion)
  {
    this(item);
    setVersionNumber(iVersion);
  }

  public CargoFileItem(CargoFile item, int iVersion)
  {
    this(item);
    setVersionNumber(iVersion);
  }

  /**
   * Only dropboxed items accept listeners; for local items the listener is dropped without notice.
   */
  public void addLocalFileListener(FileItemLocalListener listener)
  {
    if (getCargoFile() != null && getCargoFile().isDropboxed() && getDropboxFileItem() != null)
      getDropboxFileItem().addLocalFileListener(listener);
  }

  /** {@inheritDoc}
   *
   * @see se.obmevo.IFileItem#appendFileName(java.lang.String)
   */
  @Override()
  public CargoFileItem appendFileName(String strFileName)
  {
    // For a CargoFile the copy's server path becomes this item's full slash-normalized path, so
    // the new name nests under this one; e.g. path "docs/a" plus "b.txt" gives server path
    // "docs/a" and file name "b.txt".
    if (getCargoFile() != null)
      return new CargoFileItem(copyCargoFile().setServerPath(getFilePath()).setFileName(strFileName));
    else
      return new CargoFileItem(new File(getFile(), strFileName));
  }

  public boolean canExecute()
  {
    // A dropboxed item is executable only when its Dropbox item exists and reports so; canRead and
    // canWrite below follow the same pattern.
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
        if (getDropboxFileItem() != null && getDropboxFileItem().canExecute())
          return true;
        else
          return false;
      else
        return getCargoFile().getLocalFile2().canExecute();
    else
      if (getFile() != null)
        return getFile().canExecute();
      else
        return false;
  } // canExecute

  public boolean canRead()
  {
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
      {
        if (getDropboxFileItem() != null && getDropboxFileItem().canRead())
          return true;
        else
          return false;
      }
      else
        return getCargoFile().getLocalFile2().canRead();
    else
      if (getFile() != null)
        return getFile().canRead();
      else
        return false;
  } // canRead

  public boolean canWrite()
  {
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
      {
        if (getDropboxFileItem() != null && getDropboxFileItem().canWrite())
          return true;
        else
          return false;
      }
      else
        return getCargoFile().getLocalFile2().canWrite();
    else
      if (getFile() != null)
        return getFile().canWrite();
      else
        return false;
  } // canWrite

  /**
   * Closes output stream to the file.
   */
  @Override()
  public void closeOutputStream()
  {
    // The Dropbox stream is closed first, then the local stream is flushed and closed in separate
    // try blocks, so a failed flush still lets close run.
    if (getCargoFile() != null && getCargoFile().isDropboxed() && getDropboxFileItem() != null)
      getDropboxFileItem().closeOutputStream();
    if (moutput != null)
    {
      try
      {
        moutput.flush();
      }
      catch (Exception exFlush)
      {
        // Ignore
      }
      try
      {
        moutput.close();
      }
      catch (Exception exClose)
      {
        // Ignore
      }
    }
    // Cleared on every path so the next outputStream call always opens a fresh stream.
    moutput = null;
  } // closeOutputStream

  private CargoFile copyCargoFile()
  {
    try
    {
      // Returns null both when no CargoFile is set and when copying fails with one of the logged
      // reflection exceptions.
      return ((getCargoFile() == null) ? null : getCargoFile().copy(-1));
    }
    catch (InstantiationException | IllegalAccessException exClone)
    {
      LUtil.log(Level.SEVERE, "Could not copy Cargo file", exClone);
      return null;
    }
  } // copyCargoFile

  public CargoFileItem copyWithFileName(String strName)
  {
    // Keeps the parent location and swaps only the name; for plain files the parent comes from
    // File.getParentFile.
    if (getCargoFile() != null)
      return new CargoFileItem(copyCargoFile().setFileName(strName));
    else
      return new CargoFileItem(new File(getFile().getParentFile(), strName));
  } // copyWithFileName

  public CargoFileItem copyWithParent()
  {
    // An empty file name leaves only the server path, so the copy stands for the enclosing folder.
    if (getCargoFile() != null)
      return new CargoFileItem(copyCargoFile().setFileName(""));
    else
      return new CargoFileItem(getFile().getParentFile());
  } // copyWithParent

  public CargoFileItem copyWithParentFilePath(String strPath)
  {
    if (getCargoFile() != null)
      return new CargoFileItem(copyCargoFile().setServerPath(strPath));
    else
      return new CargoFileItem(new File(strPath, (isDirectory()) ? "" : getFileName()));
  } // copyWithParentFilePath

  public CargoFileItem copyWithParentFilePathAndName(String strPath, String strFileName)
  {
    if (getCargoFile() != null)
      return new CargoFileItem(copyCargoFile().setServerPath(strPath).setFileName(strFileName));
    else
      return new CargoFileItem((strFileName != null && strFileName.length() > 0) ? new File(strPath, strFileName) : new File(strPath));
  } // copyWithParentFilePathAndName

  /**
   * Opens an output stream to the file, refusing paths with fewer than three letters.
   */
  private FileOutputStream createOutputStream(File file, boolean fAppend) throws FileNotFoundException
  {
    // Refusal is raised as FileNotFoundException so callers treat it like any other open failure;
    // outputStream catches and logs it.
    if (LUtil.getAlphaCharacterCount((file == null) ? "" : file.getPath(), 3) < 3)
      throw new FileNotFoundException("creation of output stream prevented due to possible error for path " + file);
    return new FileOutputStream(file, fAppend);
  } // createOutputStream

  public boolean deleteFile()
  {
    if (getCargoFile() != null)
    {
      // Dropboxed deletes report true only when the Dropbox item exists and its delete succeeds;
      // local deletes go through LUtil.delete.
      if (getCargoFile().isDropboxed())
        if (getDropboxFileItem() != null && getDropboxFileItem().deleteFile())
          return true;
        else
          return false;
      else
        return LUtil.delete(getCargoFile().getLocalFile2(), null);
    }
    else
      return LUtil.delete(getFile(), null);
  } // deleteFile

  /**
   * CargoFile items compare their raw CargoFile paths, not the slash-normalized form; two items
   * with neither a File nor a CargoFile are equal to each other.
   */
  @Override()
  public boolean equals(Object obj)
  {
    // A dropboxed CargoFile never equals one that is not dropboxed, even when the paths match.
    if (obj instanceof CargoFileItem)
      if (getCargoFile() != null)
        if (((CargoFileItem)obj).getCargoFile() == null)
          return false;
        else
          if (((CargoFileItem)obj).getCargoFile().isDropboxed() != getCargoFile().isDropboxed())
            return false;
          else
            return getCargoFile().getFilePath().equals(((CargoFileItem)obj).getCargoFile().getFilePath());
      else
        if (getFile() == null)
          return ((CargoFileItem)obj).getFile() == null && ((CargoFileItem)obj).getCargoFile() == null;
        else
          return getFilePath().equals(((CargoFileItem)obj).getFilePath());
    else
      return false;
  } // equals

  @Override()
  public int hashCode()
  {
    // Uses the slash-normalized path and ignores the Dropbox flag, so a cloud item and a local
    // item with one path share a hash code while equals keeps them apart.
    return getFilePath().hashCode();
  } // hashCode

  /**
   * Returns whether file exist or not.
   */
  public boolean fileExists()
  {
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
        if (getDropboxFileItem() != null && getDropboxFileItem().fileExists())
          return true;
        else
          return false;
      else
        return getCargoFile().getLocalFile2().exists();
    else
      if (getFile() != null && getFile().exists())
        return true;
      else
        return false;
  } // fileExists

  /**
   * Returns the size of the file.
   */
  public long fileSize()
  {
    // Long.MIN_VALUE marks a missing Dropbox item and 0 a missing plain File, so callers must not
    // read either as a real size.
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
        return (getDropboxFileItem() == null) ? Long.MIN_VALUE : getDropboxFileItem().fileSize();
      else
        return getCargoFile().getLocalFile2().length();
    else
      return (getFile() == null) ? 0 : getFile().length();
  } // fileSize

  public CargoFile getCargoFile()
  {
    return mfileCargo;
  } // getCargoFile

  /**
   * Returns copy of this cargo file.
   */
  @Override()
  public CargoFileItem getCopy()
  {
    // Plain-file copies reuse the same File object, which java.io.File allows since it is
    // immutable.
    if (getCargoFile() != null)
      return new CargoFileItem(copyCargoFile());
    else
      return new CargoFileItem(getFile());
  } // getCopy

  @Override()
  public int getDropboxAppID()
  {
    // -1 is returned for plain-file items, which have no Dropbox app.
    return (getCargoFile() == null) ? -1 : getCargoFile().getDropboxAppID();
  } // getDropboxAppID

  protected DropboxFileItem getDropboxFileItem()
  {
    // Built on first use and cached in mitemDropbox; it reads getCargoFile without a null check,
    // so callers only reach it once a CargoFile is known to be set.
    if (mitemDropbox == null)
    {
      DropboxApp app = CargoUtil.getDropboxApp(getCargoFile().getDropboxAppID());
      mitemDropbox = new DropboxFileItem(app, getCargoFile().getServerPath(), null, null, getCargoFile().getFileName());
    }
    return mitemDropbox;
  } // getDropboxFileItem

  private File getFile()
  {
    return mfile;
  } // getFile

  /**
   * Returns only name.
   */
  public String getFileName()
  {
    if (getCargoFile() != null)
      return getCargoFile().getFileName();
    else
      return (getFile() == null) ? "" : getFile().getName();
  } // getFileName

  /**
   * Returns full path.
   */
  @Override()
  public String getFilePath()
  {
    // Backslashes become forward slashes in both branches; e.g. "dir\sub\a.txt" is returned as
    // "dir/sub/a.txt", which equals, hashCode and isSameFile rely on.
    if (getCargoFile() != null)
      return getCargoFile().getFilePath().replaceAll("[\\\\]", "/");
    else
      return (getFile() == null) ? "" : getFile().getPath().replaceAll("[\\\\]", "/");
  } // getFilePath

  @Override()
  public File getLocalFile()
  {
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
        return (getDropboxFileItem() != null) ? getDropboxFileItem().getLocalFile() : null;
      else
        return getCargoFile().getLocalFile2();
    else
      return getFile();
  } // getLocalFile

  @Override()
  public String getParentFileName()
  {
    // Despite the name, the local branches return File.getParent, the full parent path string.
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
        return (getDropboxFileItem() != null) ? getDropboxFileItem().getParentFileName() : null;
      else
        return getCargoFile().getLocalFile2().getParent();
    else
      return (getFile() == null) ? null : getFile().getParent();
  } // getParentFileName

  @Override()
  public String getParentFilePath()
  {
    // A non-dropboxed CargoFile reports its server path here rather than the parent of its local
    // file.
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
        return (getDropboxFileItem() != null) ? getDropboxFileItem().getParentFilePath() : null;
      else
        return getCargoFile().getServerPath();
    else
      return (getFile() == null) ? null : getFile().getParentFile().getPath();
  } // getParentFilePath

  public int getVersionNumber()
  {
    return miVersion;
  } // getVersionNumber

  public boolean hasLocalFile()
  {
    // Only dropboxed items differ from fileExists; for every local item having a local file means
    // it exists.
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
        if (getDropboxFileItem() != null && getDropboxFileItem().hasLocalFile())
          return true;
        else
          return false;
      else
        return fileExists();
    else
      return fileExists();
  } // hasLocalFile

  public InputStream inputStream()
  {
    // Returns null for directories, missing files or a failed open (logged); the caller owns any
    // returned stream and must close it.
    if (isFile() && fileExists())
      try
      {
        if (getCargoFile() != null)
          if (getCargoFile().isDropboxed())
            return (getDropboxFileItem() != null) ? getDropboxFileItem().inputStream() : null;
          else
            return new FileInputStream(getCargoFile().getLocalFile2());
        else 
          return (getFile() == null) ? null : new FileInputStream(getFile());
      }
      catch (FileNotFoundException exInput)
      {
        LUtil.log(Level.SEVERE, "Could not create input stream for " + this, exInput);
        return null;
      }
    else 
      return null;
  } // inputStream
  
  public boolean isDirectory()
  {
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
        return (getDropboxFileItem() != null) ? getDropboxFileItem().isDirectory() : false;
      else
        return getCargoFile().getLocalFile2().isDirectory();
    else 
      if (getFile() != null && getFile().isDirectory())
        return true;
      else
        return false;
  } // isDirectory

  public boolean isFile()
  {
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
        return (getDropboxFileItem() != null) ? getDropboxFileItem().isFile() : false;
      else
        return getCargoFile().getLocalFile2().isFile();
    else 
      if (getFile() != null && getFile().isFile())
        return true;
      else
        return false;
  } // isFile

  public boolean isHidden()
  {
    // The plain-file branch reports true when no File is set, unlike the other checks, which
    // return false in that case.
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
        return (getDropboxFileItem() != null) ? getDropboxFileItem().isHidden() : false;
      else
        return LUtil.isHidden(getCargoFile().getLocalFile2());
    else if (getFile() != null && !LUtil.isHidden(getFile()))
      return false;
    else
      return true;
  } // isHidden

  @Override()
  public boolean isInCloud()
  {
    if (getCargoFile() != null && getCargoFile().isDropboxed())
      return true;
    else
      return false;
  } // isInCloud

  @Override()
  public boolean isSameFile(IFileItem file)
  {
    // Unlike equals this accepts any IFileItem, matching on the cloud flag and the
    // slash-normalized path.
    if (isInCloud() == file.isInCloud() && getFilePath().equals(file.getFilePath()))
      return true;
    else
    {
      return false;
    }
  } // isSameFile

  public long lastModified()
  {
    // Long.MIN_VALUE signals an unknown time for both a missing Dropbox item and a missing plain
    // File.
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
        return (getDropboxFileItem() == null) ? Long.MIN_VALUE : getDropboxFileItem().lastModified();
      else
        return getCargoFile().getLocalFile2().lastModified();
    else
      return (getFile() == null) ? Long.MIN_VALUE : getFile().lastModified();
  } // lastModified

  @Override()
  public String[] listFileNames()
  {
    // Missing items give an empty array, but the local branches pass on File.list, which returns
    // null when the path is not a listable directory.
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
        return (getDropboxFileItem() != null) ? getDropboxFileItem().listFileNames() : new String[0];
      else
        return getCargoFile().getLocalFile2().list();
    else
      return (getFile() == null) ? new String[0] : getFile().list();
  } // listFileNames

  @Override()
  public IFileItem[] listFiles()
  {
    return new CargoFileItem[0];
  } // listFiles

  public boolean mkdirs()
  {
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
        return (getDropboxFileItem() == null) ? false : getDropboxFileItem().mkdirs();
      else
        return getCargoFile().getLocalFile2().mkdirs();
    else if (getFile() != null)
      return getFile().mkdirs();
    else
      return false;
  } // mkdirs

  public boolean needsRecheck()
  {
    return mfNeedsRecheck;
  } // needsRecheck

  /**
   * Creates (and returns) output stream to the file.
   */
  @Override()
  public OutputStream outputStream(boolean fAppend) throws IOException
  {
    // Only one local stream is held at a time, so any previous one is flushed and closed before
    // opening again.
    if (moutput != null)
      closeOutputStream();
    try
    {
      if (getCargoFile() != null)
        if (getCargoFile().isDropboxed())
          return (getDropboxFileItem() == null) ? null : getDropboxFileItem().outputStream(fAppend);
        else
          moutput = createOutputStream(getCargoFile().getLocalFile2(), fAppend);
      else if (getFile() != null)
        moutput = createOutputStream(getFile(), fAppend);
    }
    catch (Exception exOutput)
    {
      moutput = null;
      LUtil.log(Level.SEVERE, "Could not create output stream for " + this, exOutput);
    }
    // Any local failure, or having neither File nor CargoFile, ends in IOException; a null from
    // the Dropbox branch has already returned without one.
    if (moutput == null)
      throw new IOException("Could not create output stream for " + toString());
    return moutput;
  } // outputStream

  public void removeLocalFileListener(FileItemLocalListener listener)
  {
    if (getCargoFile() != null && getCargoFile().isDropboxed() && getDropboxFileItem() != null)
      getDropboxFileItem().removeLocalFileListener(listener);
  }

  public boolean renameTo(IFileItem file)
  {
    // Local renames succeed only toward a non-cloud target and go through File.renameTo on its
    // local file.
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
        return (getDropboxFileItem() == null) ? false : getDropboxFileItem().renameTo(file);
      else
        return (!file.isInCloud() && getCargoFile().getLocalFile2().renameTo(file.getLocalFile())) ? true : false;
    else
      return (!file.isInCloud() && getFile().renameTo(file.getLocalFile())) ? true : false;
  } // renameTo

  public void setLastModifiedTime(long time)
  {
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
      {
        // Without a Dropbox item the new time is silently not applied.
        if (getDropboxFileItem() != null)
          getDropboxFileItem().setLastModifiedTime(time);
      }
      else
        getCargoFile().getLocalFile2().setLastModified(time);
    else if (getFile() != null)
      getFile().setLastModified(time);
  } // setLastModifiedTime

  public void setNeedsRecheck(boolean fNeed)
  {
    mfNeedsRecheck = fNeed;
  } // setNeedsRecheck

  public void setVersionNumber(int iVersion)
  {
    miVersion = iVersion;
  } // setVersionNumber

  public String toString()
  {
    if (getCargoFile() != null)
      if (getCargoFile().isDropboxed())
        return (getDropboxFileItem() != null) ? "Dropbox file " + getDropboxFileItem().getFilePath() : "-";
      else
        return "Local Cargo file " + getFilePath();
    else
      return "Local external file " + getFilePath();
  } // toString

  public long writeFile(InputStream inputIn) throws IOException
  {
    OutputStream outStream = null;
    byte[] rgb = null;
    boolean fRun = true;
    int iRead = 0;
    long lTot = 0;

    // Dropboxed items hand the whole copy to the Dropbox item and skip the local stream logic.
    if (getCargoFile() != null && getCargoFile().isDropboxed() && getDropboxFileItem() != null)
      return getDropboxFileItem().writeFile(inputIn);
    // Opening with append false truncates any existing content; a failed open throws IOException
    // from outputStream.
    outStream = outputStream(false);
    if (outStream != null)
    {
      // Copies in chunks of up to 1,024,000 bytes until read returns -1, counting bytes in lTot; a
      // 2,500,000-byte input needs at least three reads and returns 2,500,000.
      rgb = new byte[1024000];
      while (fRun)
      {
        iRead = inputIn.read(rgb);
        if (iRead == -1)
        {
          fRun = false;
          break;
        }
        else
        {
          lTot += iRead;
          outStream.write(rgb, 0, iRead);
        }
      }
      // Flushes and closes the stream stored in moutput, the same one returned by outputStream
      // above.
      closeOutputStream();
    }
    outStream = null;
    rgb = null;

    return lTot;
  } // writeFile

  /**
   * Defaults to 1 unless a versioned constructor or setVersionNumber changes it.
   */
  private int miVersion = 1;

  private File mfile;
  private CargoFile mfileCargo;
  /**
   * Lazily created by getDropboxFileItem and reused for every later delegated call.
   */
  private DropboxFileItem mitemDropbox;
  /**
   * Transient, so an open stream is never written into the serialized form.
   */
  private transient FileOutputStream moutput;

  /**
   * Only stored and returned by this class, through setNeedsRecheck and needsRecheck.
   */
  private boolean mfNeedsRecheck;

  private static final long serialVersionUID = 1L;

} // CargoFileItem
