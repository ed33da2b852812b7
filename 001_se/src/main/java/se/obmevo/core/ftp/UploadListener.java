package se.obmevo.core.ftp;

import com.jscape.inet.ftp.FtpProgressEvent;
import com.jscape.inet.ftp.FtpUploadEvent;

import java.util.EventListener;

/**
 * The interface represents classes listening to events in the FTP server communication.
 */
public interface UploadListener extends EventListener
{
   
   /**
    * Upload finished.
    * 
    * @param evt information about the upload.
    */
   public void uploaded(FtpUploadEvent evt);
   
   /**
    * Makes progress while uploading.
    * 
    * @param evt information about the progress
    */
   public void uploadProgress(FtpProgressEvent evt);
   
}
