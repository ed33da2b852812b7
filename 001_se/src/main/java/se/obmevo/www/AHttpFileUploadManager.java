/*
 * Queues upload jobs in lists keyed by session ID, kept in one static map shared by every manager
 * instance. addUpload registers a job thread and schedules update on the Swing event thread.
 * update walks every session's list, drops the calling thread's entry, and starts the first
 * unstarted job unless an earlier one is still alive. Subclasses supply doUpload, which the job
 * thread runs before calling update with itself, so each finished upload triggers the next one.
 * Every read and write of the map locks the map object itself.
 */
package se.obmevo.www;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

public abstract class AHttpFileUploadManager implements IUploadManager {

    /**
     * The new thread is only queued here; it starts later, when update finds it first in line for
     * its session.
     */
    public IUploadThread addUpload(AHttpRequest req) throws IOException {
        UploadThread thr = new UploadThread(this, req);
        addUpload(req, thr);
        return thr;
    }

    /**
     * A null request registers nothing and schedules no update. Without a session ID, the thread
     * goes into a fresh list that is never stored, so update never sees or starts it.
     */
    protected void addUpload(AHttpRequest req, IUploadThread thr) throws IOException {
        List<IUploadThread> vTmp = null;

        if (req != null) {
            if (req.isLogging(Level.FINE)) {
                req.log(Level.FINE, "Adding upload with session ID <b>" + req.getSessionID() + "</b>");
            }

            synchronized (getUploads()) {
                if (req.getSessionID() != null && getUploads().containsKey(req.getSessionID())) {
                    vTmp = getUploads().get(req.getSessionID());
                }

                if (vTmp == null) {
                    vTmp = new ArrayList<IUploadThread>();
                }

                vTmp.add(thr);

                if (req.getSessionID() != null) {
                    getUploads().put(req.getSessionID(), vTmp);
                }
            }

            // The anonymous Thread is never started as a thread. invokeLater only calls its run
            // method on the Swing event dispatch thread, where update(null) scans every session
            // and starts any queued job.
            SwingUtilities.invokeLater(new Thread() {
                @Override
                public void run() {
                    update(null);
                }
            });
        }

        vTmp = null;
    }

    /**
     * Implementations perform the actual transfer. UploadThread.run calls this on its own thread
     * and then calls update with itself.
     */
    @Override
    public abstract void doUpload(IUploadThread thr, AHttpRequest req);

    /**
     * Lazily creates the map on first call; callers synchronize on the returned object.
     */
    public static Map<String, List<IUploadThread>> getUploads() {

        if (mhsUpload == null) {
            mhsUpload = new HashMap<String, List<IUploadThread>>();
        }

        return mhsUpload;
    }

    /**
     * Returns 0 for a null or unknown session ID; the size is read after the lock is released.
     */
    public static int getUploadThreadCount(String strSUID) {
        List<IUploadThread> vTmp = null;
        int iCount = 0;

        synchronized (getUploads()) {
            vTmp = strSUID == null ? null : getUploads().get(strSUID);
        }

        iCount = vTmp == null ? 0 : vTmp.size();
        return iCount;
    }

    /**
     * A null ID yields a new empty list and an unknown ID yields null. A known ID yields the
     * stored list itself, not a copy.
     */
    public static List<IUploadThread> getUploadThreads(String strSUID) {
        List<IUploadThread> vTmp = null;

        synchronized (getUploads()) {
            vTmp = strSUID == null ? new ArrayList<IUploadThread>() : getUploads().get(strSUID);
        }

        return vTmp;
    }

    /**
     * Passing null, as addUpload does, only starts waiting jobs; passing a finished thread also
     * removes it from its list. Example: for list [A, B] with caller A, A is removed, B shifts to
     * index 0, and B is started because it has not started yet.
     */
    @Override
    public void update(IUploadThread thrCaller) {
        IUploadThread thrTmp = null;
        List<IUploadThread> vTmp = null;
        Iterator<String> iter = null;
        String strKey = null;

        if (thrCaller != null && thrCaller.isLogging(Level.FINE)) {
            thrCaller.log(Level.FINE, "Checking upload stack, total count: " + getUploads().size() + " ...");
        }

        synchronized (getUploads()) {
            iter = getUploads().keySet().iterator();

            while (iter.hasNext()) {
                strKey = iter.next();
                vTmp = getUploads().get(strKey);

                if (thrCaller != null && thrCaller.isLogging(Level.FINE)) {
                    thrCaller.log(Level.FINE, "Checking upload <b>" + strKey + "</b>, thread count: "
                            + (vTmp == null ? "-" : vTmp.size()));
                }

                // A key mapped to a null list is dropped outright.
                if (vTmp == null) {
                    if (thrCaller != null && thrCaller.isLogging(Level.FINE)) {
                        thrCaller.log(Level.FINE, "Removes <b>" + thrTmp.getName() + "</b>");
                    }

                    iter.remove();
                } else {
                    boolean fHandling = false;

                    for (int i = 0, iM = vTmp.size(); i < iM; i++) {
                        thrTmp = vTmp.get(i);

                        // Stepping i and iM back keeps the scan on the element that shifted into
                        // the removed slot.
                        if (thrCaller != null && thrCaller.equals(thrTmp)) {
                            vTmp.remove(i);
                            i--;
                            iM--;
                        } else {
                            // A running job blocks its session; later jobs wait for that job's own
                            // update call.
                            if (thrTmp.isAlive()) {
                                if (thrCaller != null && thrCaller.isLogging(Level.FINE)) {
                                    thrCaller.log(Level.FINE, "Upload thread <b>" + thrTmp.getName()
                                            + "</b> is alive, no new thread is started");
                                }

                                fHandling = true;
                                break;
                            } else if (!thrTmp.isStarted()) {
                                if (thrCaller != null && thrCaller.isLogging(Level.FINE)) {
                                    thrCaller.log(
                                            Level.FINE,
                                            "Upload thread <b>" + thrTmp.getName()
                                                    + "</b> is the first not yet started thread, this thread will be started");
                                }

                                fHandling = true;
                                thrTmp.start();
                                break;
                            } else {
                                // thrTmp is not alive and was started, so its run has ended
                                if (thrCaller != null && thrCaller.isLogging(Level.FINE)) {
                                    thrCaller.log(Level.FINE, "Upload thread <b>" + thrTmp.getName()
                                            + "</b> is not alive but has started, no new thread is started");
                                }
                            }
                        }
                    }

                    // Nothing is running or waiting, for instance when the list is empty after
                    // removing the caller, so the whole session entry is dropped.
                    if (!fHandling) {
                        if (thrCaller != null && thrCaller.isLogging(Level.FINE)) {
                            thrCaller.log(Level.FINE, "Removes <b>" + thrTmp.getName() + "</b>");
                        }
                        iter.remove();
                    }
                }
            }
        }

        thrTmp = null;
        vTmp = null;
        iter = null;
        strKey = null;
    }

    // For each Session Id, keep a list of upload job threads to do in order
    private static Map<String, List<IUploadThread>> mhsUpload;
}
