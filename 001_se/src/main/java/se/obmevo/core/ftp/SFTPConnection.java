package se.obmevo.core.ftp;

import com.jscape.inet.ftp.FtpDownloadEvent;
import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpTimeoutException;
import com.jscape.inet.sftp.Sftp;
import com.jscape.inet.sftp.SftpException;
import com.jscape.inet.sftp.SftpFile;
import com.jscape.inet.sftp.events.SftpChangeDirEvent;
import com.jscape.inet.sftp.events.SftpConnectedEvent;
import com.jscape.inet.sftp.events.SftpCreateDirEvent;
import com.jscape.inet.sftp.events.SftpDeleteDirEvent;
import com.jscape.inet.sftp.events.SftpDeleteFileEvent;
import com.jscape.inet.sftp.events.SftpDisconnectedEvent;
import com.jscape.inet.sftp.events.SftpDownloadEvent;
import com.jscape.inet.sftp.events.SftpListener;
import com.jscape.inet.sftp.events.SftpListingEvent;
import com.jscape.inet.sftp.events.SftpProgressEvent;
import com.jscape.inet.sftp.events.SftpRenameFileEvent;
import com.jscape.inet.sftp.events.SftpUploadEvent;
import com.jscape.inet.ssh.util.SshParameters;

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

/**
 * A connection to an SFTP server.<br>
 * <br>
 * This class utilizes the JScape API.
 * 
 */
public class SFTPConnection extends AFTPConnection implements SftpListener
{
   /**
    * timeout when downloading is 30 seconds. 
    */
   private static final long DOWNLOAD_TIMEOUT = 30000; // 30 seconds
   
   /**
    * the SFTP object we use for FTP.
    */
   private Sftp mftp;
   
   /**
    * the full path to a private key file for authentication.
    * set to null if to use user name and password login.
    */
   private String mstrPrivateKeyFile;
   
   /**
    * constructor.
    */
   public SFTPConnection()
   {
      super();
   }
   
   /**
    * constructor.
    * 
    * @param loggerI the logger used internally.
    * @param streamDebug the debug stream to write debug output to, usually System.out.
    */
   public SFTPConnection(Logger loggerI, PrintStream streamDebug)
   {
      super(loggerI, streamDebug);
   }

   /**
    * Changes directory has completed.
    * 
    * @see com.jscape.inet.sftp.events.SftpListener#changeDir(com.jscape.inet.sftp.events.SftpChangeDirEvent)
    */
   public void changeDir(SftpChangeDirEvent evt)
   {
      
   }

   /**
    * Connect to the SFTP server.
    * 
    * @exception SftpException if something goes wrong during FTP server connecting.
    */
   public void connectImpl() throws SftpException
   {
      SshParameters       params = null;
      // Socket buffers are 1 MiB (1048576 bytes); uploads use half of that (524288 bytes) per
      // block and downloads the full 1048576.
      final int           iBufferSize = 1024 * 1024;
      final int           iBlockSizeUpload = iBufferSize / 2;
      final int           iBlockSizeDownload = iBufferSize;
      
      // The Sftp object is built once and reused; later calls only reconnect it, so key file, host
      // and credentials set after the first connect have no effect.
      if(mftp == null)
      {
         // An empty or null key path means password login; otherwise the key file is used and the
         // password is passed along with it.
         if((mstrPrivateKeyFile == null) || (mstrPrivateKeyFile.isEmpty()))
         {
            params = new SshParameters(getHost(), getPort(), getUser(), getPassword()); 
         }
         else
         {
            File     filePrivateKey = new File(mstrPrivateKeyFile);

            logDebug("Connecting with public key file <b>" + mstrPrivateKeyFile + "</b>");
            params = new SshParameters(getHost(), getPort(), getUser(), filePrivateKey, getPassword());
         }
         params.setConnectionTimeout(getConnectionTimeout());
         mftp = new Sftp(params);
         mftp.setSendBufferSize(iBufferSize);
         mftp.setReceiveBufferSize(iBufferSize);
         mftp.addSftpListener(this);
      }
      // Debug settings are applied on every connect so changes to debug mode or stream take effect
      // on reuse.
      updateDebug();
      if(mftp != null)
      {
         if(!mftp.isConnected())
         {
            mftp.connect();
            // Binary mode is set only right after a fresh connect, so transfers keep file bytes
            // unchanged.
            mftp.setBinary();
         }
      }
      
      // Block sizes are set on every call, also when already connected.
      mftp.setUploadBlockSize(iBlockSizeUpload);
      mftp.setDownloadBlockSize(iBlockSizeDownload);
      params = null;
   }

   /**
    * Connected message from server.
    * 
    * @see com.jscape.inet.sftp.events.SftpListener#connected(com.jscape.inet.sftp.events.SftpConnectedEvent)
    */
   public void connected(SftpConnectedEvent evt)
   {
      fireConnectionEstablished();
   }

   /**
    * Creating directory is finished.
    * 
    * @see com.jscape.inet.sftp.events.SftpListener#createDir(com.jscape.inet.sftp.events.SftpCreateDirEvent)
    */
   public void createDir(SftpCreateDirEvent evt)
   {
      
   }

   /**
    * {@inheritDoc}
    */
   public boolean createFolder(String strPath)
      throws SftpException, FtpException
   {
      connect();
      mftp.makeDirRecursive(strPath);
      return true;
   }

   /**
    * Deleting directory is finished.
    * 
    * @see com.jscape.inet.sftp.events.SftpListener#deleteDir(com.jscape.inet.sftp.events.SftpDeleteDirEvent)
    */
   public void deleteDir(SftpDeleteDirEvent evt)
   {
      
   }

   /**
    * Deleting file is finished.
    * 
    * @see com.jscape.inet.sftp.events.SftpListener#deleteFile(com.jscape.inet.sftp.events.SftpDeleteFileEvent)
    */
   public void deleteFile(SftpDeleteFileEvent evt)
   {
      
   }

   /**
    * {@inheritDoc}
    */
   public void deleteFile(String strPath) 
      throws SftpException , FtpException, ParseException
   {
      LFtpFile          file = new LFtpFile(strPath, toXML());
      List<Object> vfile = null;
      
      log(Level.FINE, "--- delete file " + strPath);
      connect();
      // Deletion works relative to the parent folder, so a path without a parent is deleted from
      // the current remote directory.
      if(file.getParentFilePath().length() > 0)
      {
         mftp.setDir(file.getParentFilePath());
      }
      if(file.isDirectory())
      {
         // delete folder is done by going into subfolders and deleting file items in those folders
         log(Level.FINE, "--- file is directory, will remove all content...");
         String strDirParent = mftp.getDir();
         vfile = list(file.getFilePath());
         int   iM = vfile.size();
         
         for(int i = 0; i < iM; i++)
         {
            // Children are deleted by recursive calls using the given path plus the child name, so
            // nested folders are emptied depth-first before their parent is removed.
            deleteFile(new String(strPath + "/" + ((SftpFile)vfile.get(i)).getFilename()));
         }
         log(Level.FINE, "--- file is directory, all content removed, finishing with deleting the folder");
         mftp.setDir(strDirParent);
         // The folder itself is deleted by name relative to the parent set above, which only works
         // after all its content is gone.
         mftp.deleteDir(file.getFileName());
      }
      else
      {
         // The "." and ".." entries are never deleted.
         if((!".".equals(file.getFileName())) && (!"..".equals(file.getFileName())))
         {
            mftp.deleteFile(file.getFileName());
         }
         else
         {
            // cannot delete a particular dir, just skip
         }
      }
      vfile = null;
   }
   
   /**
    * {@inheritDoc}
    */
   public void deleteFiles(List<String> lstPath) 
      throws SftpException , FtpException, ParseException
   {
      int     iM = lstPath == null ? 0 : lstPath.size();
      
      for(int i = 0; i < iM; i++)
      {
         deleteFile(lstPath.get(i));
      }
   }

   /**
    * Directory contents are listed. 
    * 
    * @see com.jscape.inet.sftp.events.SftpListener#dirListing(com.jscape.inet.sftp.events.SftpListingEvent)
    */
   public void dirListing(SftpListingEvent evt)
   {
      
   }

   /**
    * disconnect from SFTP server.
    */
   protected void disconnectImpl()
   {
      // disconnect all

      if(mftp != null) mftp.disconnect();
   }

   /**
    * Disconnected occured from the server. 
    * 
    * @see com.jscape.inet.sftp.events.SftpListener#disconnected(com.jscape.inet.sftp.events.SftpDisconnectedEvent)
    */
   public void disconnected(SftpDisconnectedEvent evt)
   {
      fireConnectionLost();
   }

   /**
    * Download is completed.
    * 
    * @see com.jscape.inet.sftp.events.SftpListener#download(com.jscape.inet.sftp.events.SftpDownloadEvent)
    */
   public void download(SftpDownloadEvent evt)
   {
      fireDownloadFinished(evt);
   }

   /**
    * {@inheritDoc}
    */
   public List<File> download(List<String> lstPath, File fileDownloadFolder) 
      throws SftpException, FtpException
   {
      List<File>     vfileDownloaded = new ArrayList<File>();
      String         strName = null;
      
      log(Level.FINE, "--- download " + LUtil.join(lstPath, ", "));
      int iM = lstPath == null ? 0 : lstPath.size();
      for(int i = 0; i < iM; i++)
      {
         strName = lstPath.get(i);
         // Only the part after the last "/" is used as local name, e.g. "in/a/b.txt" becomes
         // "b.txt"; two paths with the same last part write to the same local file.
         strName = strName.lastIndexOf("/") == -1 ? strName : strName.substring(strName.lastIndexOf("/") + 1);
		  vfileDownloaded.add(downloadFile(lstPath.get(i), new File(fileDownloadFolder, strName)));
      }
      strName = null;
      return vfileDownloaded;
   }
   
   /**
    * {@inheritDoc}
    */
   public File downloadFile(String strPath, File fileDownload) 
      throws SftpException, FtpException
   {
      LFtpFile                file = new LFtpFile(strPath, toXML());
      File                    fileDownloaded = null;
      InputStream             input = null;
      BufferedOutputStream    output = null;
      FTPDownloadThread       thrDownload = null;
      FTPTimeoutThread        thrTimeout = null;
      long                    lTime = System.currentTimeMillis();
      boolean                 fError = false;
      
      log(Level.FINE, "--- downloading file " + strPath + " -> " + (fileDownload == null ? "" : fileDownload.getPath()));
      fireDownloadStarted(strPath);
      connect();
      if(file.getParentFilePath().length() > 0)
      {
         mftp.setDir(file.getParentFilePath());
      }
      // The local directory is taken from the target file's parent, so fileDownload must not be
      // null even though the log line above tolerates it.
      mftp.setLocalDir(fileDownload.getParentFile());
      if(file.isDirectory())
      {
         mftp.downloadDir(file.getFileName());
         // For directories the result is built from the library's local directory and the remote
         // name, not from fileDownload itself.
         fileDownloaded = new File(mftp.getLocalDir(), file.getFileName());
      }
      else
      {
         try
         {
            output = new BufferedOutputStream(new FileOutputStream(fileDownload, false));
            input = mftp.getInputStream(file.getFileName(), 0);
            // read the input stream
               
            // this is to avoid hanging up the connection.
            // sometimes download fails due to that the distant end does not finish the
            // connection even though it's completed for some external reason
            thrTimeout = new FTPTimeoutThread(DOWNLOAD_TIMEOUT); // lets wait 30 seconds for a download to finish operation (!)
            thrDownload = new FTPDownloadThread(thrTimeout, this, file, input, output);
            thrDownload.start();
            while(!thrTimeout.isTimeout() && thrDownload.isAlive())
            {
               Thread.sleep(25);
            }
            // The loop polls every 25 ms and stops either when the timeout thread reports expiry
            // or when the download thread ends; a timeout is checked before any error from the
            // download thread, so a stalled transfer is reported as a timeout even if the worker
            // also failed.
            if(thrTimeout.isTimeout()) throw new FtpTimeoutException("");
            // An error captured inside the download thread is rethrown here so the catch below
            // wraps it in an FtpException and the partial local file is deleted.
            if(thrDownload.getError() != null) throw thrDownload.getError();
         }
         catch (Exception e)
         {
            fError = true;
            log(Level.SEVERE, "Could not download file " + file.getFileName(), e);
            throw new FtpException("Could not download file " + 
                                   file.getFileName() + 
                                   " (" + e.getMessage() + ")", 
                                   e);
         }
         finally
         {
            try
            {
               // The returned file is set in finally, so it is assigned even when an exception is
               // propagating; on error the caller never sees it because the exception is thrown
               // instead.
               fileDownloaded = fileDownload;
               // Flush and close are guarded because output stays null if opening the local file
               // failed; the exception from that null is swallowed.
               output.flush();
               output.close();
            }
            catch (Exception e)
            {}
            try
            {
               // Input is null if the remote stream could not be opened, so the close is guarded
               // for the same reason.
               input.close();
            }
            catch (Exception e)
            {}
            if(fError)
            {
               // On any failure the partially written local file is removed so a truncated
               // download is never left behind.
               fileDownload.delete();
            }
            lTime = System.currentTimeMillis() - lTime;
            
            // A failed download is reported with length 0 and the elapsed milliseconds, so
            // listeners always get one finished event per file.
            fireDownloadFinished(new FtpDownloadEvent(this, file.getFileName(), file.getParentFilePath(), fileDownload.getPath(), fError ? 0 : file.getLength(), lTime));
         }
      }
      file = null;
      input = null;
      output = null;
      thrTimeout = null;
      thrDownload = null;
      return fileDownloaded;
   }

   /**
    * {@inheritDoc}
    */
   public String getChecksum(String strPath) throws FtpException, SftpException
   {
      connect();
      // The checksum is built from path, size and timestamp, e.g. "x.txt-120-" followed by the
      // timestamp text; it changes only when size or timestamp change, not on content alone.
      return strPath + "-" + mftp.getFilesize(strPath) + "-" + mftp.getFileTimestamp(strPath);
   }   

   /**
    * {@inheritDoc}
    */
   public long getFileSize(String strPath) throws SftpException, FtpException
   {
      connect();
      return mftp.getFilesize(strPath);
   }

   /**
    * {@inheritDoc}
    */
   public long getTimestamp(String strPath) throws SftpException, FtpException
   {
      connect();
      return mftp.getFileTimestamp(strPath).getTime();
   }   

   /**
    * {@inheritDoc}
    */
   public boolean hasFile(String strPath) throws FtpException, SftpException
   {
      connect();
      // A zero-length file counts as absent.
      if(mftp.getFilesize(strPath) > 0)
      {
         return true;
      }
      else
      {
         return false;
      }
   }
   
   /**
    * {@inheritDoc}
    */
   public InputStream inputStream(String strPath) 
      throws SftpException, FtpException
   {
      connect();
      return mftp.getInputStream(strPath, 0); 
   }
   
   /**
    * {@inheritDoc}
    */
   public boolean isConnected()
   {
      if((mftp != null) && mftp.isConnected())
      {
         return true;
      }
      else
      {
         return false;
      }
   }
   
   /**
    * {@inheritDoc}
    */
   public boolean isSSH()
   {
      return true;
   }
   
   /**
    * {@inheritDoc}
    */
   public List<Object> listImpl(String strRemoteFolderPath)
      throws SftpException, FtpException
   {
	   Enumeration<SftpFile>   enmFile = null; 
      String                  strDirOriginal = null;
      String                  strDir = strRemoteFolderPath == null ? "" : strRemoteFolderPath;
      SftpFile                fileTmp = null;
      List<Object>            vfile = new ArrayList<Object>();
      
      connect();
      
      // The current remote directory is remembered and restored after listing, so listing leaves
      // the working directory as it was when the original was non-empty.
      strDirOriginal = mftp.getDir();
      if(strDir.length() > 0)
      {
         mftp.setDir(strDir);
      }
     
      // read the directory
      enmFile = mftp.getDirListing();
      // skip the "." and ".." links
      while(enmFile.hasMoreElements())
      {
         fileTmp = enmFile.nextElement();
         // The "." and ".." entries are left out so callers that recurse over the list do not loop
         // on themselves.
         if((!".".equals(fileTmp.getFilename())) && (!"..".equals(fileTmp.getFilename())))
         {
            vfile.add(fileTmp);
         }
      }
     
      if((strDirOriginal != null) && (strDirOriginal.length() > 0))
      {
         mftp.setDir(strDirOriginal);
      }

      enmFile = null;
      strDir = null;
      fileTmp = null;
      return vfile;	  
   }

   /**
    * Progress has been made.
    * 
    * @see com.jscape.inet.sftp.events.SftpListener#progress(com.jscape.inet.sftp.events.SftpProgressEvent)
    */
   public void progress(SftpProgressEvent evt)
   {
      // mode 1 is download
      if(evt.getMode() == 1)
      {
         fireDownloadProgress(evt);
      }
      // mode 0 is upload
      if(evt.getMode() == 0)
      {
         fireUploadProgress(evt);
      }
   }   
   
   /**
    * {@inheritDoc}
    */
   public OutputStream outputStream(String strPath) 
      throws SftpException, FtpException

   {
      connect();
      return mftp.getOutputStream(strPath, 0, false);
   }
   
   /**
    * File has been renamed.
    * 
    * @see com.jscape.inet.sftp.events.SftpListener#renameFile(com.jscape.inet.sftp.events.SftpRenameFileEvent)
    */
   public void renameFile(SftpRenameFileEvent evt)
   {
      
   }
   
   /**
    * Sets the full path to the private key file.
    * 
    * @param atrPath the full path to the private key file, or "" or null if none is to be used
    */
   public void setPrivateKeyPath(String atrPath)
   {
      // An empty string is stored as null so connectImpl picks password login for both.
      mstrPrivateKeyFile = (atrPath == null) ? null : (atrPath.length() < 1 ? null : atrPath); 
   }
   
   /**
    * {@inheritDoc}
    */
   protected void updateDebug()
   {
      if(mftp != null)
      {
         mftp.setDebug(isDebug());
         // The debug stream is only passed on when debug is on and a stream exists.
         if((getDebugStream() != null) && (isDebug()))
         {
            mftp.setDebugStream(getDebugStream());
         }
      }
   }   /**
    * A file has been uploaded.
    * 
    * @see com.jscape.inet.sftp.events.SftpListener#upload(com.jscape.inet.sftp.events.SftpUploadEvent)
    */

   public void upload(SftpUploadEvent evt)
   {
      fireUploaded(evt);
   }

   /**
    * Upload a file. 
    * 
    * @param fileLocal the local file that is to be uploaded to the remote folder.
    * @param strFolderPath the remote folder to upload files in.
    * @param strFileName a name to give the remote file based on the local file.
    * @throws FtpException if the upload fails.
    * @return true if the upload was successful, false otherwise.
    */
   public boolean uploadFile(File fileLocal, String strFolderPath, String strFileName) 
      throws SftpException, IOException, FileNotFoundException, FtpException
   {
      boolean           fSuccess = false;
      String            strDirOriginal = null;
      
      log(Level.FINE, "--- uploading file " + (fileLocal == null ? "" : fileLocal.getPath()) + " to folder " + (strFolderPath == null ? "" : strFolderPath) + " as file name " + strFileName);
      connect();
      strDirOriginal = mftp.getDir();
      // strFolderPath must not be null; when non-empty the remote folder is created if missing and
      // becomes the current directory for the upload.
      if(strFolderPath.length() > 0)
      {
         mftp.makeDirRecursive(strFolderPath);
         mftp.setDir(strFolderPath);
      }
      if(fileLocal.isDirectory())
      {
         // Folders are uploaded under their own local name, then renamed to strFileName.
         mftp.uploadDir(fileLocal);
         if(!strFileName.equals(fileLocal.getName()))
         {
            mftp.renameFile(fileLocal.getName(), strFileName);
         }
         fSuccess = true;
      }
      else
      {
         mftp.upload(fileLocal, strFileName);
         // Success is only ever true here; failures surface as exceptions instead of false.
         fSuccess = true;
      }
      if((strDirOriginal != null) && (strDirOriginal.length() > 0))
      {
         mftp.setDir(strDirOriginal);
      }
      return fSuccess;
   }

   /**
    * {@inheritDoc}
    */
   public List<Boolean> uploadFiles(List<File> vFile, List<String> vFolderPath, List<String> vName) 
      throws SftpException, IOException, FileNotFoundException, FtpException
   {
      List<Boolean>     vfileSuccess = new ArrayList<Boolean>();
      int               iM = vFile == null ? 0 : vFile.size();
      
      for(int i = 0; i < iM; i++)
      {
         // The three lists are matched by index, so the folder and name lists must be at least as
         // long as the file list.
         vfileSuccess.add(uploadFile(vFile.get(i), vFolderPath.get(i), vName.get(i)));
      }
      return vfileSuccess;
   }
   
   /**
    * {@inheritDoc}
    */
   public long writeFile(InputStream input, String strPath) 
      throws SftpException, FtpException
   {
      connect();
      log(Level.FINE, "--- uploading file with content stream to " + strPath);
      mftp.upload(input, strPath);
      // The returned size is read back from the server after upload, not counted from the stream.
      return getFileSize(strPath);
   }   
   

}
