/*
 * Receives download events from AFTPConnection, whose fire methods call each registered listener
 * in turn and silently ignore any Throwable it throws.
 */
package se.obmevo.core.ftp;

import com.jscape.inet.ftp.FtpDownloadEvent;
import com.jscape.inet.ftp.FtpProgressEvent;

import java.util.EventListener;

public interface DownloadListener extends EventListener {

  /**
   * SFTP completions arrive here converted to FtpDownloadEvent.
   */
  public void downloadFinished(AFTPConnection sender, FtpDownloadEvent event);

  public void downloadProgress(AFTPConnection sender,  FtpProgressEvent event);

  public void downloadStarted(AFTPConnection sender, String strRemoteFilename);

}
