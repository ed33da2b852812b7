/*
 * Handles the uploaded files of one request on a thread of its own. run marks the thread started
 * and passes each entry of the request's uploaded-file map to the subclass's doUploadFile. In a
 * finally block it then clears the active flag and reports to the manager, which removes the
 * thread from its session queue and starts the next one. The thread runs in the request's thread
 * group and is named after the session ID.
 */
package com.pelbera.http;

import com.pelbera.log.ILogDecorator;
import com.pelbera.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

public abstract class AFileUploadThread extends Thread
implements
    IFileUploadThread,
    ILogDecorator {
    
    /**
     * Set at the top of run, not by start(), so it becomes true only once the thread is actually
     * running.
     */
    private boolean mfStarted; 
	private IFileUploadManager mmgr;
    private IHttpRequest mreq;
    /**
     * True from construction until run finishes, whether or not doUpload threw.
     */
    private boolean mfActive;
    
    public AFileUploadThread(IFileUploadManager manager, IHttpRequest req)
    throws IOException {
        // req must not be null. Taking the request's thread group places this thread among the
        // threads counted for that request.
        super(req.getThreadGroup(), new StringBuilder("File Upload ").append(req.getSessionID()).toString());
        
        // Non-daemon, so the JVM does not exit while files are still being handled.
        setDaemon(false);
		mmgr=manager;
        mreq=req;
        mfStarted=false;
		mfActive=true;
        
		log(Level.FINER, "File upload thread is initiated");
    }
    
    protected void doUpload() {
        Map<String, File> mapUpload;
        
        mapUpload=getRequest().getUploadedFiles();
        log(Level.FINER, "Handles uploaded files");
        // Files are handled one after another, in the map's key order. An empty map makes no
        // doUploadFile calls and goes straight to the finish report in run.
        for (String strFileKey:mapUpload.keySet()) {
            log(Level.FINER, "Handles uploaded file <b>", strFileKey, "</b>");
            doUploadFile(strFileKey, mapUpload.get(strFileKey));
            log(Level.FINER, "Uploaded file <b>", strFileKey, "</b> is handled");
        }
        mapUpload=null;
    }
    
    protected abstract void doUploadFile(String strFileKey, File file);
    
	protected IFileUploadManager getManager() {
		return mmgr;
	}
    
    @Override
	public IHttpRequest getRequest() {
    	return mreq;
    }
	
	@Override
	public boolean isActive() {
		return mfActive;
	}
	
    @Override
    public boolean isStarted() {
        return mfStarted;
    }
	
	protected void log(Level level, Object... rgMessage) {
		LogUtil.log(getRequest().getLogger(), this, level, rgMessage);
	}
	
    @Override
    public void run() {
        mfStarted=true;
        log(Level.FINER, "Starts ", this);
        try {
            doUpload();
            log(Level.FINER, "File upload complete ", getRequest());
        } finally {
		// Set once file handling has ended, also if doUploadFile throws, so that
		// fileUploadFinished is always called.
		mfActive=false;
		getManager().fileUploadFinished(this);
        }
	}
    
    @Override
    public String toString() {
        return new StringBuilder("File Upload Thread[").append(getRequest()).append("]").toString();
    }
}
