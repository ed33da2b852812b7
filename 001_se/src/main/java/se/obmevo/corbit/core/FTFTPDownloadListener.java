/*
 * Download listener bound to one handling model, which it exposes to subclasses. It removes itself
 * from the connection once a download finishes, so one registration serves one download.
 */
package se.obmevo.corbit.core;

import com.jscape.inet.ftp.FtpDownloadEvent;
import com.jscape.inet.ftp.FtpProgressEvent;

import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.core.ftp.AFTPConnection;
import se.obmevo.core.ftp.DownloadListener;

public class FTFTPDownloadListener implements DownloadListener {

    //
    // MEMBERS

    private HandlingModel mhandler;

    //
    // PUBLIC CONSTRUCTORS

    public FTFTPDownloadListener(HandlingModel handler) {
        
        mhandler = handler;
    }

    //
    // IMPLEMENTING DownloadListener
    
    @Override
    public void downloadFinished(AFTPConnection conn, FtpDownloadEvent evt) {

        // After this, later downloads on the same connection no longer reach this listener.
        conn.removeDownloadListener(this);
    }

    @Override
    public void downloadProgress(AFTPConnection conn, FtpProgressEvent evt) {

    }

    @Override
    public void downloadStarted(AFTPConnection conn, String strPath) {

    }

    //
    // PROTECTED

    protected HandlingModel getHandler() {
        return mhandler;
    }
}
