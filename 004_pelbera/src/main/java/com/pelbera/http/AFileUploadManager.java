/*
 * Queues upload threads by session ID in one static map that every manager instance shares, and
 * starts them from a separate update pass. addUpload has the subclass create a thread, appends it
 * to its session's list, then calls update. update starts a short-lived UpdateThread that waits
 * briefly and runs doUpdate. doUpdate walks every session list under the map's lock, drops the
 * caller thread, starts the first waiting thread or leaves a started one alone, and removes
 * sessions with nothing left. Upload threads report completion through fileUploadFinished, which
 * runs the same pass with themselves as the caller.
 */
package com.pelbera.http;

import com.pelbera.log.ILogDecorator;
import com.pelbera.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AFileUploadManager implements IFileUploadManager, ILogDecorator {
    /**
     * Runs one update pass off the calling thread. It carries the upload thread whose completion
     * caused the pass, or null when a new upload was only added.
     */
    private class UpdateThread extends Thread {
        private IFileUploadThread mthrCaller;
        
        public UpdateThread(IFileUploadThread thrCaller) {
            super("File Upload Queue Updater");
            
            mthrCaller=thrCaller;
        }
        
        public IFileUploadThread getCauseThread() {
            return mthrCaller;
        }
        
        @Override
        public void run() {
            //ウエイトする。
            try {
                // The pause comes before the pass. An interrupt only cuts the wait short, and the
                // pass still runs.
                Thread.sleep(25);
            } catch (Exception exc) {}
            doUpdate(getCauseThread());
        }
    }
    
    /**
     * Static, so all subclass instances share one queue. Keys are session IDs and each list holds
     * threads in the order they were added. getUploads creates the map on first use.
     */
    private static Map<String, List<IFileUploadThread>> mmapUpload;
	
    /**
     * The returned thread is not started here; an update pass started by addUpload starts it later
     * if it is first in its session's list.
     */
    @Override
	public IFileUploadThread addUpload(IHttpRequest req)
	throws IOException {
        IFileUploadThread thr=createFileUploadThread(req);
        addUpload(thr);
		return thr;
	}
	
	protected void addUpload(IFileUploadThread thr) {
		List<IFileUploadThread> lstTmp;
        Logger logger;
		
        lstTmp=null;
        logger=thr.getRequest().getLogger();
        log(logger, Level.FINE, "Adding file upload with session ID <b>", thr.getRequest().getSessionID(), "</b>");
		// The map object is the lock that doUpdate and getUploadThreads also take, so an append
		// and an update pass do not interleave.
		synchronized (getUploads()) {
			// A session already queued gets the new thread appended behind its existing ones. put
			// stores the same list object again.
			if (getUploads().containsKey(thr.getRequest().getSessionID())) {
				lstTmp=getUploads().get(thr.getRequest().getSessionID());
			}
			if (lstTmp==null) {
				lstTmp=new ArrayList<IFileUploadThread>();
			}
			lstTmp.add(thr);
			getUploads().put(thr.getRequest().getSessionID(), lstTmp);
		}
        // With a null caller nothing is removed; the pass only starts a waiting thread in a
        // session whose first thread is unstarted.
        update(null);
        lstTmp=null;
        logger=null;
    }
    
    protected abstract IFileUploadThread createFileUploadThread(IHttpRequest req)
    throws IOException;

    /**
     * For each session, the caller thread is removed wherever it sits, and the first other thread
     * decides the outcome. For example, with [A (finished caller), B (unstarted), C], A is
     * removed, B is started and the loop breaks, so C waits for the next pass. If the list is left
     * empty, fHandling stays false and the session key is removed.
     */
    protected void doUpdate(IFileUploadThread thrCaller) {
        IFileUploadThread thrTmp;
        List<IFileUploadThread> lstTmp;
        Iterator<String> iter;
        String strKey;
        int iM, i;
        boolean fHandling;
		Logger logger;
        
        thrTmp=null;
        lstTmp=null;
        iter=null;
        strKey=null;
		// The log goes to the caller's request logger. With no caller, the logger is null and is
		// handed to LogUtil as is.
		logger=thrCaller==null?null:thrCaller.getRequest().getLogger();
		synchronized (getUploads()) {
			log(logger, Level.FINE, "Updating file upload stack, total count: ", getUploads().size(), " ...");
			iter=getUploads().keySet().iterator();
			while (iter.hasNext()==true) {
				strKey=iter.next();
				lstTmp=getUploads().get(strKey);
				log(logger, Level.FINE, "Checking upload <b>", strKey, "</b>, thread count: ", lstTmp==null?"-":String.valueOf(lstTmp.size()));
				if (lstTmp==null) {
					log(logger, Level.FINE, "Removes file upload request <b>", strKey, "</b>");
					// Removal must go through the iterator: removing from the map while walking
					// its key set would throw ConcurrentModificationException.
					iter.remove();
				} else {
					fHandling=false;
					iM=lstTmp.size();
					for (i=0;i<iM;i++) {
						thrTmp=lstTmp.get(i);
						// After lstTmp.remove(i), the later entries shift down one slot.
						// Decrementing i and iM keeps the index on the entry that moved into slot
						// i and keeps the bound at the new size.
						if (thrCaller!=null&&thrCaller.equals(thrTmp)==true) {
							lstTmp.remove(i);
							i--;
							iM--;
						} else {
							if (thrTmp.isStarted()==false) {
								log(logger, Level.FINE, "Upload thread <b>", thrTmp.getName(), "</b> is the first not yet started thread, this thread will be started");
								fHandling=true;
								thrTmp.start();
								break;
							} else {
								fHandling=true;
								log(logger, Level.FINE, "Upload thread <b>", thrTmp.getName(), "</b> is not alive but has started, no new thread is started");
								break;
							}
						}
					}
					// fHandling stays false only when the loop found no thread besides the caller,
					// so the whole session entry is dropped.
					if (fHandling==false) {
						log(logger, Level.FINE, "Removes <b>", thrTmp.getName(), "</b>");
						iter.remove();
					}
				}
			}
		}
		
        thrTmp=null;
        lstTmp=null;
        iter=null;
        strKey=null;
        logger=null;
    }
    
    /**
     * An upload thread calls this when it ends. The thread is removed from its list, and the next
     * one is started on a separate update thread.
     */
    @Override
	public void fileUploadFinished(IFileUploadThread thr) {
		update(thr);
	}
	
	private static Map<String, List<IFileUploadThread>> getUploads() {
		if (mmapUpload==null) {
			mmapUpload=new HashMap<String, List<IFileUploadThread>>();
		}
		return mmapUpload;
    }
    
    /**
     * A null ID returns a new empty list, and an unknown session returns null. Otherwise the
     * caller gets the live list held in the map, not a copy.
     */
    public static List<IFileUploadThread> getUploadThreads(String strSessionID) {
		synchronized (getUploads()) {
			return strSessionID==null?new ArrayList<IFileUploadThread>():getUploads().get(strSessionID);
		}
	}
    
	protected void log(Logger logger, Level level, Object... rgMessage) {
		LogUtil.log(logger, this, level, rgMessage);
	}
	
    /**
     * Each call starts a new UpdateThread, so passes run asynchronously and can overlap; the map
     * lock runs their bodies one after another.
     */
    private void update(IFileUploadThread thrCaller) {
        UpdateThread thr;
        
        thr=new UpdateThread(thrCaller);
        thr.start();
        thr=null;
    }
}
