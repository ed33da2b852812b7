/*
 * Adapts a JSCAPE Ftp client to the connection base class for plain FTP: listing, uploading,
 * downloading, deleting, creating folders and reading sizes, timestamps and checksums. Each remote
 * operation calls connect() first and then works through mftp, the single client that connectImpl
 * builds and later reuses. The class also registers itself as that client's FtpListener, masking
 * passwords in the command log and passing connection, progress, download and upload events on to
 * the base class's fire methods. Several operations change the remote current directory and set it
 * back afterwards, so calls on one instance should not overlap.
 */
package se.obmevo.core.ftp;

import com.jscape.inet.ftp.Ftp;
import com.jscape.inet.ftp.FtpChangeDirEvent;
import com.jscape.inet.ftp.FtpCommandEvent;
import com.jscape.inet.ftp.FtpConnectedEvent;
import com.jscape.inet.ftp.FtpConnectionLostEvent;
import com.jscape.inet.ftp.FtpCreateDirEvent;
import com.jscape.inet.ftp.FtpDeleteDirEvent;
import com.jscape.inet.ftp.FtpDeleteFileEvent;
import com.jscape.inet.ftp.FtpDisconnectedEvent;
import com.jscape.inet.ftp.FtpDownloadEvent;
import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpFile;
import com.jscape.inet.ftp.FtpListener;
import com.jscape.inet.ftp.FtpListingEvent;
import com.jscape.inet.ftp.FtpProgressEvent;
import com.jscape.inet.ftp.FtpRenameFileEvent;
import com.jscape.inet.ftp.FtpResponseEvent;
import com.jscape.inet.ftp.FtpTimeoutException;
import com.jscape.inet.ftp.FtpUploadEvent;
import com.jscape.inet.sftp.SftpException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.obmevo.core.LUtil;

public class FTPConnection
extends AFTPConnection
implements FtpListener
{

	/**
	 * Milliseconds given to the download's timeout thread; FTPDownloadThread calls resetTimeout
	 * after each non-empty read it gets.
	 */
	private static final long DOWNLOAD_TIMEOUT = 30000L; //30s timeout
	
	/**
	 * Null until connectImpl first runs; disconnectImpl does not clear it, so a reconnect reuses
	 * the same client and its settings.
	 */
	private Ftp mftp;


	public FTPConnection()
	{
		super();
	}

	public FTPConnection(Logger logger, PrintStream streamDebug)
	{
		super(logger, streamDebug);
		
	}


	public void changeDir( FtpChangeDirEvent evt )
	{
	}

	public void commandSent( FtpCommandEvent evt )
	{
		// Case-insensitive check, so both "PASS secret" and "pass secret" are logged with the
		// password hidden.
		if (evt.getCommand().toLowerCase().startsWith("pass "))
		{
			logDebug("\u21aa PASS **** HIDDEN ****");
		}
		else
		{
			logDebug("\u21aa " + evt.getCommand());
		}
	}

	public void connectImpl()
	throws FtpException
	{
		// 512 * 1024 = 524288 bytes per transfer block.
		int iBlockSize = 512 * 1024;
		
		// Host, user, password, timeout, passive mode, port and encoding are read from the getters
		// only when the client is first built.
		if (mftp == null)
		{
			mftp = new Ftp(getHost(), getUser(), getPassword());
			mftp.setTimeout(getConnectionTimeout());
			mftp.setPassive(isPassive());
			mftp.setPort(getPort());
			mftp.setWireEncoding(getEncoding());
			mftp.addFtpListener(this);
		}	
		updateDebug();

		// The socket is opened and binary mode set only when not already connected; the block size
		// is applied on every call.
		if (mftp != null && !mftp.isConnected())
		{
			mftp.connect();		
			mftp.setBinary();
		}
		mftp.setBlockTransferSize(iBlockSize);
	}

	public void connected( FtpConnectedEvent evt )
	{
		fireConnectionEstablished();
	}

	public void connectionLost( FtpConnectionLostEvent evt )
	{
		fireConnectionLost();
	}
	
	public void createDir( FtpCreateDirEvent evt )
	{
	}

	public boolean createFolder( String strPath )
	throws SftpException, FtpException {
		connect();
		// Returns true whenever makeDirRecursive does not throw.
		mftp.makeDirRecursive(strPath);
		return true;
	}
	
	public void deleteDir( FtpDeleteDirEvent evt )
	{
	}

	public void deleteFile( FtpDeleteFileEvent evt )
	{
	}
	
	public void deleteFile( String strPath )
	throws FtpException, ParseException, SftpException
	{
		LFtpFile file = new LFtpFile(strPath, toXML());
		List<?> vfile = null;
		
		log(Level.FINE, "--- delete file " + strPath);
		connect();
		
		// Moving into the parent lets the later calls use the bare file name.
		if (file.getParentFilePath().length() > 0)
			mftp.setDir(file.getParentFilePath());
		
		// For a non-directory, "." and ".." are never deleted.
		if (file.isDirectory())
		{
			//Delete content first
			log(Level.FINE, "--- file is directory, will remove all content...");
			// Children are removed depth-first by recursion, e.g. "a/b" with child "c" gives
			// "a/b/c".
			vfile = list(file.getFilePath());
			for (int i = 0, iM = vfile.size(); i < iM; i++)
				deleteFile(new String(strPath + "/" + ((FtpFile)vfile.get(i)).getFilename()));
			
			//Now delete this folder
			if (file.getParentFilePath().length() > 0)
				mftp.setDir(file.getParentFilePath());
			log(Level.FINE, "--- file is directory, all content removed, finishing with deleting the folder");
			// The nested calls changed the remote current directory, which is why the parent is
			// set again just before the folder is removed by name.
			mftp.deleteDir(file.getFileName());
		}
		else if (!".".equals(file.getFileName()) && !"..".equals(file.getFileName()))
				mftp.deleteFile(file.getFileName());

		file = null;
		vfile = null;
	}
	
	public void deleteFiles( List<String> lstPath )
	throws FtpException, ParseException, SftpException {
		// A null list gives zero iterations.
		for (int i = 0, iM = (lstPath == null ? 0 : lstPath.size()); i < iM; i++)
			deleteFile(lstPath.get(i));	
	}
	
	protected void disconnectImpl() {
		if (mftp != null)
			mftp.disconnect();
	}

	public void disconnected( FtpDisconnectedEvent evt )
	{
	}

	public void download( FtpDownloadEvent evt )
	{
		// Passes library download events on unchanged.
		fireDownloadFinished(evt);
	}
	
	public List<File> download( List<String> lstPath, File fileDownloadFolder )
	throws FtpException, SftpException
	{
		List<File> vfileDownloaded = new ArrayList<File>();
		String strName = null;
		
		log(Level.FINE, "--- download " + LUtil.join(lstPath, ", "));
		
		// Files are fetched in input order; an exception on any one stops the loop and no list is
		// returned.
		for (int i = 0, iM = (lstPath == null ? 0 : lstPath.size()); i < iM; i++)
		{
			strName = lstPath.get(i);
			// Keeps the text after the last "/", e.g. "/data/in/report.csv" becomes "report.csv"
			// inside fileDownloadFolder.
			strName = strName.lastIndexOf("/") == -1 ? strName : strName.substring(strName.lastIndexOf("/") + 1);
			vfileDownloaded.add(downloadFile(lstPath.get(i), new File(fileDownloadFolder, strName)));	
		}
		strName = null;
		
		return vfileDownloaded;
	}
	
	public File downloadFile( String strPath, File fileDownload )
	throws FtpException, SftpException
	{
		LFtpFile file = new LFtpFile(strPath, toXML());
		File fileDownloaded = null;
		InputStream input = null;
		BufferedOutputStream output = null;
		FTPDownloadThread thrDownload = null;
		FTPTimeoutThread thrTimeout = null;
		
		long lTime = System.currentTimeMillis();
		boolean fError = false;
		
		log(Level.FINE, "--- downloading file " + strPath + " -> " + (fileDownload == null ? "" : fileDownload.getPath()));
		fireDownloadStarted(strPath);
		
		connect();
		
		if (file.getParentFilePath().length() > 0)
			mftp.setDir(file.getParentFilePath());
		// fileDownload must be non-null here; its parent becomes the local directory.
		mftp.setLocalDir(fileDownload.getParentFile());
		
		if (file.isDirectory())
		{
			// Directories are fetched in one library call; the result is the local directory plus
			// the remote name, not fileDownload.
			mftp.downloadDir(file.getFileName());
			fileDownloaded = new File(mftp.getLocalDir(), file.getFileName());
		}
		else
		{
			try
			{
				// false means an existing local file is overwritten.
				output = new BufferedOutputStream(new FileOutputStream(fileDownload, false));
				input = mftp.getInputStream(file.getFileName(), 0L);	
				
				// The copy runs on its own thread while this thread polls every 25 ms until the
				// copy ends or the timeout thread reports a timeout.
				thrTimeout = new FTPTimeoutThread(DOWNLOAD_TIMEOUT);
				thrDownload = new FTPDownloadThread(thrTimeout, this, file, input, output);
				thrDownload.start();
				
				while (thrDownload.isAlive() && !thrTimeout.isTimeout())
					Thread.sleep(25);
					
				// A timeout is reported ahead of any error the copy thread recorded.
				if (thrTimeout.isTimeout())
					throw new FtpTimeoutException("");
				else if (thrDownload.getError() != null)
					throw thrDownload.getError();
			}
			catch (Exception e)
			{
				// Any failure is wrapped in an FtpException; fError drives the cleanup below.
				fError = true;
				log(Level.SEVERE, "Could not download file " + file.getFileName(), e);
				throw new FtpException("Could not download file " + file.getFileName() + " (" + e.getMessage() + ")", e);
			}
			finally
			{
				// Close errors are ignored; fileDownloaded is only returned on success because the
				// exception otherwise leaves the method.
				try{ fileDownloaded = fileDownload; output.flush(); output.close(); }catch(Exception e){}
				try{ input.close(); }catch(Exception e){}
				// A partly written local file is removed on failure.
				if (fError)
					fileDownload.delete();
				
				lTime = System.currentTimeMillis() - lTime;
				// The finish event fires on success and on failure alike; the length is 0 on
				// failure, otherwise the remote length from file.getLength() rather than the bytes
				// copied.
				fireDownloadFinished(new FtpDownloadEvent(this,
				                                          file.getFileName(),
				                                          file.getParentFilePath(),
				                                          fileDownload.getPath(),
				                                          fError ? 0 : file.getLength(),
				                                          lTime));
			}
		}
		
		file = null;
		input = null;
		output = null;
		thrTimeout = null;
		thrDownload = null;
		
		return fileDownloaded;
	}
	
	public String getChecksum( String strPath )
	throws FtpException, SftpException
	{
		connect();
		try
		{
			return mftp.getRemoteFileChecksum(strPath);
		}
		catch (Exception e)
		{
			// Fallback value of the form "path;size;timestamp", e.g. "/a.txt;1024;5000"; if the
			// size or timestamp call throws, that exception propagates.
			return strPath + ";" + getFileSize(strPath) + ";" + getTimestamp(strPath);
		}
	}
	
	public long getFileSize( String strPath ) throws FtpException, SftpException {
		connect();
		return mftp.getFilesize(strPath);
	}

	public long getTimestamp( String strPath )
	throws SftpException, FtpException {
		connect();
		// Milliseconds since the epoch.
		return mftp.getFileTimestamp(strPath).getTime();
	}

	public boolean hasFile( String strPath ) throws FtpException, SftpException {
		connect();
		// A zero-length file reports false.
		if (mftp.getFilesize(strPath) > 0)
			return true;
		return false;
	}

	public InputStream inputStream( String strPath )
	throws SftpException, FtpException {
		connect();
		return mftp.getInputStream(strPath, 0L);
	}
	
	public boolean isConnected() {
		if (mftp != null && mftp.isConnected())
			return true;
		return false;
	}

	public boolean isSSH() {
		return false;
	}

	public List<Object> listImpl( String strRemoteFolderPath )
	throws FtpException, ParseException, SftpException
	{
		Enumeration<FtpFile> enmFile = null;
		String strDirOriginal = null;
		// Null is treated like "", which lists the current directory.
		String strDir = strRemoteFolderPath == null ? "" : strRemoteFolderPath;
		FtpFile fileTmp = null;
		List<Object> vfile = new ArrayList<Object>();
		
		connect();
		
		// The current directory is remembered and set again at the end; an exception before that
		// leaves the directory changed.
		strDirOriginal = mftp.getDir();
		if (strDir.length() > 0)
			mftp.setDir(strDir);

		enmFile = mftp.getDirListing();
		// An empty listing is retried once with FormaFtpFileParser, which then stays set on mftp
		// for later listings.
		if (!enmFile.hasMoreElements())
		{
			mftp.setFtpFileParser(new FormaFtpFileParser());
			enmFile = mftp.getDirListing();
		}
		
		while (enmFile.hasMoreElements())
		{
			fileTmp = enmFile.nextElement();
			if (!".".equals(fileTmp.getFilename()) && !"..".equals(fileTmp.getFilename()))
				vfile.add(fileTmp);
		}
		
		if (strDirOriginal != null && strDirOriginal.length() > 0)
			mftp.setDir(strDirOriginal);
		
		enmFile = null;
		strDir = null;
		fileTmp = null;
		
		return vfile;
	}
	
	public void listing( FtpListingEvent evt )
	{
		// Writes each listing entry to the debug log.
		Enumeration<?> enm = evt.getListing();
		Object objTmp = null;
		
		logDebug("--- listing");
		
		while (enm.hasMoreElements())
		{
			objTmp = enm.nextElement();
			logDebug("   " + objTmp);
		}
		
		objTmp = null;
		enm = null;
	}

	public OutputStream outputStream( String strPath )
	throws SftpException, FtpException {
		connect();
		return mftp.getOutputStream(strPath, 0L, false);
	}

	public void progress( FtpProgressEvent evt )
	{
		// mode 1 = download, mode 0 = upload
		if (evt.getMode() == 1)
			fireDownloadProgress(evt);
		
		// Any mode other than 0 or 1 reaches neither listener.
		if (evt.getMode() == 0)
			fireUploadProgress(evt);
	}

	public void renameFile( FtpRenameFileEvent evt )
	{
	}

	public void responseReceived( FtpResponseEvent evt )
	{
		// The arrows mark direction: the one in commandSent for sent commands, this one for server
		// replies.
		logDebug("\u21a9 " + evt.getResponse());
	}

	/**
	 * Empty hook, called by connectImpl on each connect.
	 */
	protected void updateDebug()
	{
	}
	
	public void upload( FtpUploadEvent evt )
	{
		fireUploaded(evt);
	}

	public boolean uploadFile( File fileLocal, String strFolderPath, String strFileName )
	throws FtpException, IOException, FileNotFoundException
	{
		boolean fSuccess = false;
		String strDirOriginal = null;

		log(Level.FINE, "--- uploading file "
		+ (fileLocal == null ? "" : fileLocal.getPath())
		+ " to folder "
		+ (strFolderPath == null ? "" : strFolderPath)
		+ " as file name "
		+ strFileName);
		
		connect();
		// Remembered so the remote current directory can be set back after the upload.
		strDirOriginal = mftp.getDir();
		
		// strFolderPath must not be null; the folder is created if missing and then made current
		// for the upload.
		if (strFolderPath.length() > 0)
		{
			mftp.makeDirRecursive(strFolderPath);
			mftp.setDir(strFolderPath);
		}
		// A directory is uploaded under its local name and renamed afterwards only when
		// strFileName differs.
		if (fileLocal.isDirectory())
		{
			mftp.uploadDir(fileLocal);
			if (!strFileName.equals(fileLocal.getName()))
				mftp.renameFile(fileLocal.getName(), strFileName);
			// Never false here; failures arrive as exceptions.
			fSuccess = true;
		}
		else
		{
			mftp.upload(fileLocal, strFileName);
			fSuccess = true;
		}
		// Skipped if an exception is thrown earlier, leaving the directory changed.
		if (strDirOriginal != null && strDirOriginal.length() > 0)
			mftp.setDir(strDirOriginal);

		return fSuccess;
	}

	public List<Boolean> uploadFiles( List<File> vFile, List<String> vFolderPath, List<String> vName )
	throws FtpException, IOException, FileNotFoundException
	{
		List<Boolean> vfileSuccess = new ArrayList<Boolean>();
		
		// The three lists are read in parallel, so vFolderPath and vName need at least as many
		// entries as vFile.
		for (int i = 0, iM = (vFile == null ? 0 : vFile.size()); i < iM; i++)
			vfileSuccess.add(Boolean.valueOf(uploadFile(vFile.get(i), vFolderPath.get(i), vName.get(i))));
		
		return vfileSuccess;
	
	}

	public long writeFile( java.io.InputStream input, String strPath )
	throws SftpException, FtpException
	{
		connect();

		log(Level.FINE, "--- uploading file with content stream to " + strPath);
		mftp.upload(input, strPath);

		// Returns the size the server reports after the upload, read through another connect().
		return getFileSize(strPath);
	}
}
