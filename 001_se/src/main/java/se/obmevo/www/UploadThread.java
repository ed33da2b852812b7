package se.obmevo.www;

import java.io.IOException;
import java.util.logging.Level;

/**
 * This thread performs an upload for a request through its upload manager <br>
 * It is connected to the manager because it must tell the manager whenever its upload is finished, so that
 *         the manager can start the next upload of the same session, if any
 */
public class UploadThread extends Thread implements IUploadThread {

    /**
     * @param manager
     *            The file upload manager that needs to be informed about this threads states
     * @param req
     *            The requesting thread
     * @throws IOException
     *            If the session ID of the request cannot be read
     */
    public UploadThread(IUploadManager manager, AHttpRequest req) throws IOException {
        // Runs in the request's thread group and is named after the session ID.
        super(req.getThreadGroup(), "Upload " + req.getSessionID());
        // Not a daemon, so an unfinished upload keeps the JVM running.
        setDaemon(false);
        mmgr = manager;
        mreq = req;
        mfActive = true;
        if (isLogging(Level.FINER)) {
            log(Level.FINER, "Upload thread is initiated");
        }
    }

    public IUploadManager getManager() {
        return mmgr;
    }

    @Override
    public AHttpRequest getRequest() {
        return mreq;
    }

    @Override
    public boolean isActive() {
        return mfActive;
    }

    @Override
    public boolean isLogging(Level level) {
        return getRequest() == null ? false : getRequest().isLogging(level);
    }

    @Override
    public boolean isStarted() {
        return mfStarted;
    }

    @Override
    public void log(Level level, String strMessage) {
        log(level, strMessage, null);
    }

    @Override
    public void log(Level level, String strMessage, Throwable t) {
        if (getRequest() != null) {
            getRequest().log(level, strMessage, t);
        }
    }

    // @see java.lang.Thread#run()
    @Override
    public void run() {
        // Set first, so update never starts this thread a second time.
        mfStarted = true;

        if (isLogging(Level.FINER)) {
            try {
                log(Level.FINER, "Starts upload thread (" + getRequest().getSessionID() + ")...");
            } catch (IOException e) {
            }
        }

        // Perform the upload load
        getManager().doUpload(this, getRequest());

        // Log the completion
        if (isLogging(Level.FINE)) {
            try {
                log(Level.FINER, "Upload completed (" + getRequest().getSessionID() + ")");
            } catch (IOException e) {
            }
        }

        // The upload is over
        mfActive = false;

        // Update the upload manager that this thread is not alive any more
        getManager().update(this);
    }

    // True when this thread has started
    private boolean mfStarted = false;

    // The manager that needs to be sync with this upload
    private IUploadManager mmgr;

    // Reference to the request
    private AHttpRequest mreq;

    // True until the upload is done
    private boolean mfActive;
}
