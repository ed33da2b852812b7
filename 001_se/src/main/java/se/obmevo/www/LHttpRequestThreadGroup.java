package se.obmevo.www;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import se.obmevo.core.LUtil;

/**
 * This class is a thread group in which the threads for a request are added <br>
 * The name of every thread group is the start time of the request
 */
///CLOVER:OFF
public class LHttpRequestThreadGroup extends ThreadGroup {

    /**
     * @param parent
     *            The parent thread group
     * @param req
     *            The request for this thread group
     */
    public LHttpRequestThreadGroup(ThreadGroup parent, AHttpRequest req) {
        // The name holds the request start time to the second, so two requests started in the same
        // second share a name.
        super(parent, "Request " + LUtil.getTime(new Date(req.getTimeStart()), "yyyy-MM-dd HH.mm.ss"));
        mreq = req;
    }

    /**
     * Return the number of active threads without counting the upload threads in this group, <br>
     * instead adding the number of upload threads registered for the session of the request
     * 
     * @return The number of active threads
     */
    public int getActiveAndUploadThreadCount() {
        // activeCount is an estimate, so the array can hold null slots or miss threads started
        // after the count.
        int iActive = super.activeCount();
        Thread[] rgActive = new Thread[iActive];

        enumerate(rgActive, true);

        for (int i = 0, iM = rgActive.length; i < iM; i++) {
            // Upload threads are counted through the session list below instead, so a running one
            // is not counted twice.
            if (rgActive[i] instanceof UploadThread) {
                iActive--;
            }
        }
        try {
            // Adds every upload of the session, both waiting and running, so the result can be
            // greater than the threads in this group.
            iActive += AHttpFileUploadManager.getUploadThreadCount(getRequest().getSessionID());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Release
        rgActive = null;

        return iActive;
    }

    /**
     * @return The request for this thread group
     */
    protected AHttpRequest getRequest() {
        return mreq;
    }

    /**
     * @return An HTML table of the active threads and the upload threads of this request
     */
    public String logActiveThreads() {
        int iActive = super.activeCount();
        Thread[] rgActive = new Thread[iActive];
        List<IUploadThread> vTmp = null;
        StringBuffer sb = new StringBuffer();
        String strColorRunning = "#080";

        enumerate(rgActive, true);

        for (int i = 0, iM = rgActive.length; i < iM; i++) {
            sb.append("<tr><td style=\"color:").append(strColorRunning).append("\"><b>");
            // Null slots in the array give empty rows.
            sb.append(rgActive[i] == null ? "" : rgActive[i].getName());
            sb.append("</b></td><td style=\"color:").append(strColorRunning).append("\">");
            sb.append(rgActive[i] == null ? "" : LUtil.getThreadStateName(rgActive[i].getState()));
            sb.append("</td></tr>");
        }

        try {
            // On failure vTmp stays null and the error row is written instead.
            vTmp = AHttpFileUploadManager.getUploadThreads(getRequest().getSessionID());
        } catch (IOException e) {
            sb.append("<tr><td colspan=2 style=\"color:#800\"><b>").append(e.getMessage()).append("</b></td></tr>");
        }

        for (int i = 0, iM = vTmp == null ? 0 : vTmp.size(); i < iM; i++) {
            sb.append("<tr><td style=\"color:").append(strColorRunning).append("\"><b>");
            sb.append(vTmp.get(i).getName());
            sb.append("</b></td><td style=\"color:").append(strColorRunning).append("\">");
            sb.append(LUtil.getThreadStateName(vTmp.get(i).getState()));
            sb.append("</td></tr>");
        }

        // The table wrapper is added only when at least one row was written, so no threads gives
        // an empty string.
        if (sb.length() > 0) {
            sb.insert(0, "<table cellpadding=5 cellspacing=4 border=0>");
            sb.append("</table>");
        }

        // Release
        rgActive = null;
        strColorRunning = null;

        return sb.toString();
    }

    private AHttpRequest mreq;
}
