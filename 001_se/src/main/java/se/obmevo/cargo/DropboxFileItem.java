/*
 * Represents a file or folder on Dropbox, addressed by a root, a routing and a file name. Remote
 * queries and changes go to its DropboxApp; with no app set, they return false, an empty array,
 * null, zero, -1 or Long.MIN_VALUE, or do nothing. Copies and children are new items that share
 * the app, the local safety folder and the logger. A second path keeps a downloaded temporary
 * copy. Adding a local-file listener downloads it. Removing the last listener allows removal and
 * starts a thread that deletes the copy after 15 minutes, unless a listener was added in the
 * meantime.
 */
package se.obmevo.cargo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.logging.Level;

import javax.swing.event.EventListenerList;

import se.obmevo.FileItemLocalListener;
import se.obmevo.IFileItem;
import se.obmevo.LThread;
import se.obmevo.LogListener;
import se.obmevo.ThreadIDHolder;
import se.obmevo.core.LUtil;
import se.obmevo.external.dropbox.DropboxApp;

public class DropboxFileItem implements ICargoFileItem, Serializable, ThreadIDHolder
	{
	private static final long serialVersionUID=1L;
	
	/**
	 * Waits 15 minutes through sleepAndCheck and then calls doDeleteLocal. doDeleteLocal checks
	 * the flags again, so an item that gained a listener during the wait keeps its copy.
	 */
	public class DeleteLocalFileThread extends LThread
		{
		public DeleteLocalFileThread(int iThreadID, DropboxFileItem file, String strClassID)
			{
			super(iThreadID, file, strClassID, "Delete local file " + file.getFileName());
			}
		public void runImpl() throws InterruptedException
			{
			sleepAndCheck(15L*60L*1000L); //15 minutes
			doDeleteLocal();
			}
		}
	
	public DropboxFileItem(DropboxApp app, String strRoot, String strRouting, String strLocalSafetyFolder, String strFileName)
		{
		setDropboxApp(app);
		setRoot(strRoot);
		setRouting(strRouting);
		setLocalSafetyFolder(strLocalSafetyFolder);
		setFileName(strFileName);
		}
	
	/**
	 * Each call blocks local deletion and downloads a fresh copy into the same temporary file. A
	 * failed download is only logged, which leaves hasLocalFile unchanged.
	 */
	public void addLocalFileListener(FileItemLocalListener listener)
		{
		getListeners().add(FileItemLocalListener.class, listener);
		mfCanRemoveLocal=false;
		try
			{
			ensureLocalFile();
			}
		catch (IOException e)
			{
			if (getLogger()!=null && getLogger().isLogging(Level.SEVERE))
				getLogger().log(Level.SEVERE, "Could not download file " + DropboxFileItem.this + " to local temporary location", e);
			}
		}
	
	/**
	 * Builds a child of this item treated as a folder: this file name is appended to the routing.
	 * For example, root a, routing b and name c with appendFileName("d") give root a, routing b/c
	 * and name d, before the constructor's setters apply CargoUtil.fixPath. An empty routing
	 * simply becomes the old file name.
	 */
	public DropboxFileItem appendFileName(String strFileName)
		{
		StringBuffer		strRoot=new StringBuffer(getRoot());
		StringBuffer		strRouting=new StringBuffer(getRouting());
		if (getRouting().length()>0)
			{
			if (getRouting().charAt(getRouting().length()-1)!='/' && getRouting().charAt(getRouting().length()-1)!='\\')
				strRouting.append("/");
			strRouting.append(getFileName());
			}
		else
			strRouting.append(getFileName());
		return new DropboxFileItem(getDropboxApp(), strRoot.toString(), strRouting.toString(), getLocalSafetyFolder(), strFileName).setLogger(getLogger());
		}

	public boolean canExecute()
		{
		return false;
		}

	public boolean canRead()
		{
		return getDropboxApp()==null ? false : getDropboxApp().canRead(getFilePath(), getLogger());
		}

	public boolean canWrite()
		{
		return getDropboxApp()==null ? false : getDropboxApp().canWrite(getFilePath(), getLogger());
		}

	/**
	 * Flush and close failures are swallowed, so the field is cleared to null in every case.
	 */
	public void closeOutputStream()
		{
		if (moutput!=null)
			{
			try { moutput.flush(); } catch (Exception e) {}
			try { moutput.close(); } catch (Exception e) {}
			}
		this.moutput=null;
		}

	public DropboxFileItem copyWithFileName(String strName)
		{
		return new DropboxFileItem(getDropboxApp(), getRoot(), getRouting(), getLocalSafetyFolder(), strName).setLogger(getLogger());
		}

	/**
	 * An empty file name makes getFilePath return the same string as this item's
	 * getParentFilePath.
	 */
	public DropboxFileItem copyWithParent()
		{
		return new DropboxFileItem(getDropboxApp(), getRoot(), getRouting(), getLocalSafetyFolder(), "").setLogger(getLogger());
		}

	/**
	 * The given path becomes the whole root and the routing is cleared, so the new path is strPath
	 * followed by the current file name.
	 */
	public DropboxFileItem copyWithParentFilePath(String strPath)
		{
		return new DropboxFileItem(getDropboxApp(), strPath, "", getLocalSafetyFolder(), getFileName()).setLogger(getLogger());
		}

	public DropboxFileItem copyWithParentFilePathAndName(String strPath, String strFileName)
		{
		return new DropboxFileItem(getDropboxApp(), strPath, "", getLocalSafetyFolder(), strFileName).setLogger(getLogger());
		}
	
	/**
	 * The temporary copy is removed only when removeLocalIsOk has allowed it. The remote delete
	 * happens in either case.
	 */
	public boolean deleteFile()
		{
		doDeleteLocal();
		return getDropboxApp()==null ? false : getDropboxApp().delete(getFilePath(), getLogger());
		}
	/**
	 * Requires both a completed download and the permission set by removeLocalIsOk. mfHasLocal is
	 * cleared first, so getLocalFile returns null from then on.
	 */
	private void doDeleteLocal()
		{
		if (mfHasLocal && mfCanRemoveLocal)
			{
			if (getLogger()!=null && getLogger().isLogging(Level.FINER))
				getLogger().log(Level.FINER, "Deletes temporary local file <b>" + getLocalFile() + "</b>");
			mfHasLocal=false;
			LUtil.delete(mfileTempLocal, null);
			mfileTempLocal=null;
 			}
		}
	/**
	 * Streams the remote content into the lazily created temporary file. The copy is marked
	 * present only after the write returns, and the stream is closed even when the write throws.
	 */
	private void ensureLocalFile() throws IOException
		{
		File								fileTmp=getTempLocalFile();
		BufferedInputStream					input=null;
		
		try
			{
			input=new BufferedInputStream(inputStream());
			if (getLogger()!=null && getLogger().isLogging(Level.FINER))
				getLogger().log(Level.FINER, "Download temporary local file <b>" + DropboxFileItem.this + "</b> to <b>" + fileTmp + "</b>");
			LUtil.writeFile(fileTmp, input, false);
			this.mfHasLocal=true;
			}
		finally
			{
			if (input!=null)
				{
				try { input.close(); } catch (Exception e) {}
				}
			}
		}

	/**
	 * Compares the joined full path and the app keys, so root a with routing b equals root a/b
	 * with an empty routing.
	 */
	public boolean equals(Object obj)
		{
		if (obj==null)
			return false;
		else if (!(obj instanceof DropboxFileItem))
			return false;
		else if (!getFilePath().equals(((DropboxFileItem)obj).getFilePath()))
			return false;
		else if (!getDropboxApp().getKey().equals(((DropboxFileItem)obj).getDropboxApp().getKey()))
			return false;
		else
			return true;
		}

	public boolean fileExists()
		{
		return getDropboxApp()==null ? false : getDropboxApp().exists(getFilePath(), getLogger());
		}

	/**
	 * Long.MIN_VALUE with no app keeps a missing app apart from a real size of zero.
	 */
	public long fileSize()
		{
		return getDropboxApp()==null ? Long.MIN_VALUE : getDropboxApp().getByteSize(getFilePath(), getLogger());
		}

	public DropboxFileItem getCopy()
		{
		return new DropboxFileItem(getDropboxApp(), getRoot(), getRouting(), getLocalSafetyFolder(), getFileName()).setLogger(getLogger());
		}

	/**
	 * Reports the ID last given to a delete thread for the key deleteLocalFile, which is 0 before
	 * any thread has started. Any other thread class gets 0.
	 */
	public int getCurrentThreadID(String strThreadClass)
		{
		if (THREAD_ID_DELETE_KEY.equals(strThreadClass))
			return THREAD_ID_DELETE;
		else
			return 0;
		}
	public DropboxApp getDropboxApp()
		{
		return mdropboxApp;
		}
	/**
	 * Returns -1 when no app is set.
	 */
	public int getDropboxAppID()
		{
		return getDropboxApp()==null ? -1 : getDropboxApp().getSystemID();
		}

	public String getFileName()
		{
		return mstrFileName == null ? "" : mstrFileName;
		}

	/**
	 * Joins root, routing and name, adding a slash only where the previous part does not already
	 * end in / or \. Stored values /home, docs/ and x.txt give /home/docs/x.txt. An empty root
	 * with routing a and name b gives /a/b, because an empty buffer also gets a leading slash.
	 */
	public String getFilePath()
		{
		StringBuffer			path=new StringBuffer(); 
		if (getRoot().length()>0)
			path.append(getRoot());
		if (getRouting().length()>0)
			{
			if (path.length()==0 || (path.charAt(path.length()-1)!='/' && path.charAt(path.length()-1)!='\\'))
				path.append("/");
			path.append(getRouting());
			}
		if (getFileName().length()>0)
			{
			if (path.length()==0 || (path.charAt(path.length()-1)!='/' && path.charAt(path.length()-1)!='\\'))
				path.append("/");
			path.append(getFileName());
			}
		return path.toString();
		}
	
	/**
	 * The field is transient and therefore null after deserialization, so it is created here on
	 * first use.
	 */
	protected EventListenerList getListeners()
		{
		if (mlstListener==null)
			mlstListener=new EventListenerList();
		return mlstListener;
		}

	public File getLocalFile()
		{
		return hasLocalFile() ? getTempLocalFile() : null;
		}

	public String getLocalSafetyFolder()
		{
		return mstrSafetyLocal == null ? "" : mstrSafetyLocal;
		}

	public LogListener getLogger()
		{
		return mlogger;
		}
	
	/**
	 * Strips trailing slashes and backslashes, then takes the part after the last forward slash:
	 * /a/b/ gives b. A path without a forward slash is returned whole.
	 */
	public String getParentFileName()
		{
		StringBuffer			path=new StringBuffer(getParentFilePath());
		while (path.length()>0 && (path.charAt(path.length()-1)=='/' || path.charAt(path.length()-1)=='\\'))
			path.setLength(path.length()-1);
		return path.lastIndexOf("/")==-1 ? path.toString() : path.substring(path.lastIndexOf("/")+1);
		}
	
	public String getParentFilePath()
		{
		StringBuffer			path=new StringBuffer(); 
		if (getRoot().length()>0)
			path.append(getRoot());
		if (getRouting().length()>0)
			{
			if (path.length()==0 || path.charAt(path.length()-1)!='/' && path.charAt(path.length()-1)!='\\')
				path.append("/");
			path.append(getRouting());
			}
		return path.toString();
		}

	public String getRoot()
		{
		return mstrRoot == null ? "" : mstrRoot;
		}

	public String getRouting()
		{
		return mstrRouting == null ? "" : mstrRouting;
		}
	/**
	 * Creates the temporary file once, using prefix CargoDropbox and the file name, and marks it
	 * for deletion when the JVM exits. If creation fails, this is logged and null is returned; a
	 * later call tries again.
	 */
	private File getTempLocalFile()
		{
		if (mfileTempLocal==null)
			{
			try
				{
				mfileTempLocal=LUtil.createTempFile("CargoDropbox", getFileName());
				}
			catch (IOException e)
				{
				if (getLogger()!=null && getLogger().isLogging(Level.SEVERE))
					getLogger().log(Level.SEVERE, "Could not create temporary local file for " + this, e);
				}
			if (mfileTempLocal!=null)
				mfileTempLocal.deleteOnExit();
			}
		return mfileTempLocal;
		}

	public int getVersionNumber()
		{
		return miVersion;
		}

	public boolean hasLocalFile()
		{
		return mfHasLocal;
		}

	/**
	 * Checks isFile and fileExists first, so a folder or a missing path yields null instead of a
	 * stream.
	 */
	public InputStream inputStream()
		{
		if (isFile() && fileExists())
			return getDropboxApp()==null ? null : getDropboxApp().inputStream(getFilePath(), getLogger());
		else
			return null;
		}

	public boolean isDirectory()
		{
		return getDropboxApp()==null ? false : getDropboxApp().isDirectory(getFilePath(), getLogger());
		}

	public boolean isFile()
		{
		return getDropboxApp()==null ? false : getDropboxApp().isFile(getFilePath(), getLogger());
		}

	public boolean isHidden()
		{
		return false;
		}

	public boolean isInCloud()
		{
		return true;
		}

	public boolean isSameFile(IFileItem file)
		{
		return equals(file);
		}

	public long lastModified()
		{
		return getDropboxApp()==null ? Long.MIN_VALUE : getDropboxApp().lastModified(getFilePath(), getLogger());
		}

	public String[] listFileNames()
		{
		return getDropboxApp()==null ? new String[0] : getDropboxApp().listContent(getFilePath(), getLogger());
		}

	/**
	 * Each listed name becomes a child through appendFileName, so the children share the root, the
	 * app, the local safety folder and the logger.
	 */
	public IFileItem[] listFiles()
		{
		String[]					rgstr=listFileNames();
		DropboxFileItem[]			rgfile=new DropboxFileItem[rgstr.length];
		for (int i=0, iM=rgstr.length; i<iM; i++)
			rgfile[i]=appendFileName(rgstr[i]);
		rgstr=null;
		return rgfile;
		}

	public boolean mkdirs()
		{
		return getDropboxApp()==null ? false : getDropboxApp().createFolder(getFilePath(), getLogger());
		}

	public boolean needsRecheck()
		{
		return mfNeedsRecheck;
		}

	/**
	 * A stream already held is closed before a new one is opened. A null result from the app is
	 * turned into an IOException, so callers never get null.
	 */
	public OutputStream outputStream(boolean fAppend) throws IOException
		{
		if (moutput!=null)
			closeOutputStream();
		moutput=getDropboxApp()==null ? null : getDropboxApp().outputStream(getFilePath(), getLogger());
		if (moutput==null)
			throw new IOException("Could not create output stream for " + toString());
		else
			return moutput;
		}

	/**
	 * getListenerList returns class and listener pairs, so the scan steps by two over the class
	 * slots. Removing a listener that was never added still runs the check and, if no listener
	 * remains, starts a delete thread.
	 */
	public void removeLocalFileListener(FileItemLocalListener listener)
		{
		getListeners().remove(FileItemLocalListener.class, listener);
		Object[]									rglistener=getListeners().getListenerList();
		boolean										fEmpty=true;
		for (int i=0, iM=rglistener==null ? 0 : rglistener.length-1; i<iM; i+=2)
			{
			if (rglistener[i]==FileItemLocalListener.class)
				{
				fEmpty=false;
				break;
				}
			}
		if (fEmpty)
			removeLocalIsOk();
		rglistener=null;
		}

	/**
	 * Each call starts a new thread with a fresh ID, and earlier threads keep running. One that
	 * runs after the copy has been deleted finds mfHasLocal false and does nothing.
	 */
	private void removeLocalIsOk()
		{
		this.mfCanRemoveLocal=true;
		new DeleteLocalFileThread(++THREAD_ID_DELETE, this, THREAD_ID_DELETE_KEY).start();
		}

	/**
	 * Moves only to another DropboxFileItem whose app equals this item's app. Any other target, or
	 * a missing app, returns false without a remote call.
	 */
	public boolean renameTo(IFileItem file)
		{
		String				strPath=null;
		if (getDropboxApp()!=null && file!=null)
			{
			if (file instanceof DropboxFileItem)
				{
				if (((DropboxFileItem)file).getDropboxApp().equals(getDropboxApp()))
					strPath=file.getFilePath();
				}
			}
		return strPath==null ? false : getDropboxApp().move(getFilePath(), strPath, getLogger());
		}

	public DropboxFileItem setDropboxApp(DropboxApp app)
		{
		mdropboxApp=app;
		return this;
		}

	/**
	 * Trims the name, and a null name stays null; the getters turn null into an empty string.
	 */
	public DropboxFileItem setFileName(String strFileName)
		{
		mstrFileName=strFileName==null ? null : strFileName.trim();
		return this;
		}
	/**
	 * Does nothing when no app is set.
	 */
	public void setLastModifiedTime(long time)
		{
		if (getDropboxApp()!=null)
			{
			getDropboxApp().setLastModified(getFilePath(), time);
			}
		}

	public DropboxFileItem setLocalSafetyFolder(String strLocalSafetyFolder)
		{
		mstrSafetyLocal=strLocalSafetyFolder==null ? null : strLocalSafetyFolder.trim();
		return this;
		}
	
	public DropboxFileItem setLogger(LogListener logger)
		{
		mlogger=logger;
		return this;
		}
	
	public void setNeedsRecheck(boolean fNeed)
		{
		this.mfNeedsRecheck=fNeed;
		}
	
	/**
	 * Trims the root and passes it through CargoUtil.fixPath. A null root stays null and is read
	 * back as an empty string.
	 */
	public DropboxFileItem setRoot(String strRoot)
		{
		mstrRoot=strRoot==null ? null : CargoUtil.fixPath(strRoot.trim());
		return this;
		}
	public DropboxFileItem setRouting(String strRouting)
		{
		mstrRouting=strRouting==null ? null : CargoUtil.fixPath(strRouting.trim());
		return this;
		}

	public void setVersionNumber(int iVersion)
		{
		this.miVersion=iVersion;
		}
	
	public String toString()
		{
		return "Dropbox " + 
						getDropboxApp() + 
						(getRoot().length()>0 ? ", root: " + getRoot() : "") + 
						(getRouting().length()>0 ? ", routing: " + getRouting() : "") + 
						(getFileName().length()>0 ? ", file name: " + getFileName() : "") + 
						(getLocalSafetyFolder().length()>0 ? ", local safety folder: " + getLocalSafetyFolder() : "");
		}
	
	public long writeFile(InputStream input) throws IOException
		{
		return getDropboxApp()==null ? 0L : getDropboxApp().writeFile(input, getFilePath(), getLogger());
		}
	
	/**
	 * Counter kept per item. removeLocalIsOk increments it before starting a thread, so the first
	 * delete thread gets ID 1.
	 */
	private int THREAD_ID_DELETE=0;
	private String THREAD_ID_DELETE_KEY="deleteLocalFile";
	
	private String			mstrRoot=null;
	private String			mstrRouting=null;
	private String			mstrSafetyLocal=null;
	private String			mstrFileName=null;
	private DropboxApp		mdropboxApp=null;
	/**
	 * New items start at version 1.
	 */
	private int				miVersion=1;
	/**
	 * The temporary copy: mfHasLocal is set only after a successful download, and mfCanRemoveLocal
	 * is cleared by adding a listener and set when the last one is removed.
	 */
	private File			mfileTempLocal;
	private boolean			mfHasLocal;
	private boolean			mfCanRemoveLocal;
	/**
	 * Transient fields are null after deserialization. getListeners rebuilds the list, and each
	 * logging call checks for a null logger first.
	 */
	protected transient EventListenerList		mlstListener;
	private transient LogListener	mlogger;
	private transient OutputStream	moutput;
	private boolean					mfNeedsRecheck;
	}
