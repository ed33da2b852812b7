/*
 * Collects static helpers for a server process: closing named file and print-stream handles,
 * building a default SMTP model, reading a license expiry date and a PDF header version, building
 * a per-day statistics XML tree from the database, describing environment and threads as text,
 * finding workflows that use a component, sending mail, and starting or stopping the server now or
 * after a delay. The two handle maps are created on first use and shared by the dispose methods,
 * which lock on the map objects. The server comes from the value LUtil.get returns for a key. The
 * statistics and workflow helpers reach the database and workflow manager through CorbitServer's
 * static accessors.
 */
package se.obmevo.corbit.service.util;

import com.pelbera.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.IFileItem;
import se.obmevo.LogListener;
import se.obmevo.corbit.CorbitSMTPModel;
import se.obmevo.corbit.StartStopServerThread;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.common.SMTPModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.DayStatisticModel;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.core.SessionStatisticModel;
import se.obmevo.corbit.db.FTStatement;
import se.obmevo.core.LUtil;

public class CorbitServerUtil
{
    /**
     * Both license paths are resolved once, when the class loads, against the process working
     * directory from the user.dir system property.
     */
    public static transient File LICENSE_FILE_OLD_WIN = new File(new File(System.getProperty("user.dir")), ".ft32");
    public static transient File LICENSE_FILE_1 = new File(new File(System.getProperty("user.dir")), "lic");
    
//----------------------------------------------------------------------------------------------------------------------------
    public final static void disposeResources()
    {
        // Closes every registered file handle, then every print stream, removing each entry from
        // its map.
        List<String> lstID = null;
        
        synchronized(getFileResources())
        {
            // Keys are copied into a separate list first because the dispose helpers remove
            // entries from the same map; iterating the key set directly while removing would throw
            // ConcurrentModificationException.
            lstID = new ArrayList<String>();
            lstID.addAll(getFileResources().keySet());
            
            for (String strID: lstID)
            {
                // The helper locks the same map again; Java monitors are re-entrant, so the nested
                // lock does not block.
                disposeResourceFile(strID);
            }
        }
        
        synchronized(getStreamResources())
        {
            lstID = new ArrayList<String>();
            lstID.addAll(getStreamResources().keySet());
            
            for (String strID: lstID)
            {
                disposeResourceStream(strID);
            }
        }
        
        lstID = null;
    }

    /**
     * Removes the handle registered under the given name and closes it; a null name or an unknown
     * name does nothing.
     */
    private final static void disposeResourceFile(String strResource)
    {
        RandomAccessFile fileTmp = null;
        
        if (strResource != null)
        {
            synchronized(getFileResources())
            {
                // The entry is removed before close, so even a handle whose close throws is
                // dropped from the map, and the exception is swallowed.
                fileTmp = getFileResources().remove(strResource);
                
                try
                {
                    if (fileTmp != null)
                    {
                        fileTmp.close();
                    }
                }
                catch (Exception x)
                {
                }
            }
        }
        
        fileTmp = null;
    }

    /**
     * Same removal-then-close pattern as the file variant, for the print-stream map.
     */
    private final static void disposeResourceStream(String strResource)
    {
        PrintStream streamTmp = null;

        if (strResource != null)
        {
            synchronized(getStreamResources())
            {
                streamTmp = getStreamResources().remove(strResource);
                
                try
                {
                    if (streamTmp != null)
                    {
                        streamTmp.close();
                    }
                }
                catch (Exception x)
                {
                }
            }
        }
        
        streamTmp = null;
    }

//----------------------------------------------------------------------------------------------------------------------------
    public static SMTPModel mSMTPDefaultSupport = null;

    /**
     * Builds the default model on the first call and returns the same instance afterwards; because
     * the field is public, setting it to null forces a rebuild, and changes callers make to the
     * returned model are seen by every later caller.
     */
    public static SMTPModel getDefaultSupportSMTPModel()
    {
        if (mSMTPDefaultSupport == null)
        {
            mSMTPDefaultSupport = new SMTPModel();
            
            mSMTPDefaultSupport.setName("[Default]");
            mSMTPDefaultSupport.setHost("mail.example");
            mSMTPDefaultSupport.setPort(50);
            mSMTPDefaultSupport.setSSL(false);
            mSMTPDefaultSupport.setTLS(false);
            mSMTPDefaultSupport.setUser("support@mail.example");
            mSMTPDefaultSupport.setPassword("CHANGE_ME");
            mSMTPDefaultSupport.setSenderName("Corbit Server");
            mSMTPDefaultSupport.setSenderEmail("support@mail.example");
        }
        
        return mSMTPDefaultSupport;
    }
    
//----------------------------------------------------------------------------------------------------------------------------
    private static transient Map<String, RandomAccessFile> mmapFileResources = null;
    /**
     * Creates the map on first access; every later call returns the same instance, which the
     * dispose methods use as their lock.
     */
    private static Map<String, RandomAccessFile> getFileResources()
    {
        if (mmapFileResources == null)
        {
            mmapFileResources = new HashMap<String, RandomAccessFile>();
        }
        
        return mmapFileResources;
    }

//----------------------------------------------------------------------------------------------------------------------------
    public final static Date getLicenseExpireDate()
    {
        // The stored value is read as a decimal count of milliseconds since the epoch; a missing
        // key gives null, and a non-numeric string throws NumberFormatException.
        Date date = ((String)LUtil.get("App.license.expireDate")) == null ? null : new Date(Long.parseLong((String)LUtil.get("App.license.expireDate")));
        return date;
    }

//----------------------------------------------------------------------------------------------------------------------------
    public static double getPDFVersion(File file)
    {
        // -1 is returned when the file cannot be opened, is empty, lacks the marker on its first
        // line, or has trailing text the number parser rejects.
        double dRes = -1d;
        
        BufferedReader reader = null;
        String strLine = null;
        int iIndex = 0;
        
        try
        {
            reader = new BufferedReader(new FileReader(file));
            // Only the first line is checked; on an empty file readLine returns null and the
            // indexOf call throws, which the catch below turns into -1.
            strLine = reader.readLine();
            
            if ((iIndex = strLine.indexOf("%PDF-")) != -1)
            {
                // The version is everything after the five marker characters, e.g. a first line
                // "%PDF-1.4" gives 1.4, while "%PDF-1.4 x" fails to parse and leaves -1.
                dRes = Double.parseDouble(strLine.substring(iIndex + 5));
            }
        }
        catch (Exception x) {}
        finally
        {
            try
            {
                // reader is null when the constructor failed; the resulting exception is swallowed
                // with the rest.
                reader.close();
            }
            catch (Exception x) {}
        }
        
        reader = null;
        strLine = null;
        return dRes;
    }

//----------------------------------------------------------------------------------------------------------------------------
    public static CorbitServer getServer()
    {
        // Throws ClassCastException if the stored value is some other type; a missing value gives
        // null, which setServerRun treats as no server.
        return (CorbitServer)LUtil.get("Corbit.currentServer");
    }

//----------------------------------------------------------------------------------------------------------------------------
    public static Element getStatistics(Date dateStart, Date dateEnd, LogListener logger) throws IOException, SQLException
    {
        // Builds a Statistics root holding one DaySession per day, and fills each one only from
        // the last session recorded for that day.
        Document doc = StringUtil.getEmptyDocument("Statistics");
        Element elRoot = doc.getDocumentElement();
        Element elDayList = null, elDaySession = null, elTmp = null;
        Date dateTmp = null;
        DayStatisticModel sessionDay = null;
        SessionStatisticModel sessionStat = null;
        FTStatement stmt = null;
        
        elDayList = doc.createElement("DayList");
        elRoot.appendChild(elDayList);
        
        try
        {
            // One statement serves every day's query and is closed in the finally block even when
            // a query throws; errors from close itself are ignored.
            stmt = CorbitServer.getDBServer().getStatement(logger, false);
            
            // one step per day
            for (dateTmp = dateStart; !dateTmp.after(dateEnd); dateTmp = new Date(dateTmp.getTime() + 86400000L))
            {
                sessionDay = CorbitServer.getDBServer().getHandlerSession().getDayStatistics(stmt, dateTmp);
                sessionStat = (sessionDay == null) ? null : sessionDay.getLastSession();
                
                elDaySession = doc.createElement("DaySession");
                elDaySession.setAttribute("date", LUtil.getTime(dateTmp, "yyyy-MM-dd"));
                elDayList.appendChild(elDaySession);
                
                // Days with no session still get a DaySession carrying only the date and zero
                // counts; the time elements are added only when a session exists.
                if (sessionStat != null)
                {
                    elTmp = doc.createElement("StartTime");
                    elTmp.setAttribute("format", "yyyy-MM-dd HH.mm.ss");
                    elTmp.appendChild(doc.createTextNode(LUtil.getTime(sessionStat.getStartTime(), "yyyy-MM-dd HH.mm.ss")));
                    elDaySession.appendChild(elTmp);
                    
                    // An unfinished session has no end time, so EndTime is omitted rather than
                    // written empty.
                    if (sessionStat.getEndTime() != null)
                    {
                        elTmp = doc.createElement("EndTime");
                        elTmp.setAttribute("format", "yyyy-MM-dd HH.mm.ss");
                        elTmp.appendChild(doc.createTextNode(LUtil.getTime(sessionStat.getEndTime(), "yyyy-MM-dd HH.mm.ss")));
                        elDaySession.appendChild(elTmp);
                    }
                }
                
                // The four count elements are always present, with "0" standing in when there is
                // no session, so readers can rely on them.
                elTmp = doc.createElement("HandledOkCount");
                elTmp.appendChild(doc.createTextNode((sessionStat == null) ? "0" : (sessionStat.getHandledOkCount() + "")));
                elDaySession.appendChild(elTmp);
                
                elTmp = doc.createElement("HandledFailedCount");
                elTmp.appendChild(doc.createTextNode((sessionStat == null) ? "0" : (sessionStat.getHandledFailedCount() + "")));
                elDaySession.appendChild(elTmp);
                
                elTmp = doc.createElement("HandledIgnoredCount");
                elTmp.appendChild(doc.createTextNode((sessionStat == null) ? "0" : (sessionStat.getHandledIgnoredCount() + "")));
                elDaySession.appendChild(elTmp);
                
                elTmp = doc.createElement("HandledByteCount");
                elTmp.appendChild(doc.createTextNode((sessionStat == null) ? "0" : (sessionStat.getHandledByteCount() + "")));
                elDaySession.appendChild(elTmp);
                
                if (sessionStat != null)
                {
                    elTmp = doc.createElement("TotalRuntime");
                    elTmp.appendChild(doc.createTextNode(sessionStat.getTotalRuntime() + ""));
                    elDaySession.appendChild(elTmp);
                }
            }
        }
        finally
        {
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch(Exception x) {}
            }
        }
        
        doc = null;
        elDayList = null;
        elDaySession = null;
        elTmp = null;
        dateTmp = null;
        sessionDay = null;
        sessionStat = null;
        stmt = null;
        
        // The root element stays attached to its document, so clearing the local document
        // reference does not detach it.
        return elRoot;
    }
    
//----------------------------------------------------------------------------------------------------------------------------
    private static transient Map<String, PrintStream> mmapStreamResources = null;
    private static Map<String, PrintStream> getStreamResources()
    {
        if (mmapStreamResources == null)
        {
            mmapStreamResources = new HashMap<String, PrintStream>();
        }
        
        return mmapStreamResources;
    }

//----------------------------------------------------------------------------------------------------------------------------
    public final static long MAX_CACHE_LOG_SIZE = 1024 * 100;
    /**
     * 1000 × 60 × 15 = 900,000.
     */
    public final static long AUTO_LOG_TIMEOUT = 1000 * 60 * 15;

//----------------------------------------------------------------------------------------------------------------------------
    public static String getSystemEnvironment()
    {
        // Returns the process environment as an HTML unordered list, one "name: value" item per
        // variable, in the map's iteration order.
        StringBuffer str = new StringBuffer();
        Map<String, String> env = System.getenv();
        
        str.append("<ul>");

        for (String strName: env.keySet())
        {
            str.append("<li>").append(strName).append(": ").append(env.get(strName)).append("</li>");
        }
        
        str.append("</ul>");
        
        env = null;
        
        return str.toString();
    }
    
//----------------------------------------------------------------------------------------------------------------------------
    public final static String getThreadGroupInfo(ThreadGroup thrg)
    {
        StringBuffer str = new StringBuffer(thrg.getName() + ": ");
        // The array is sized from one activeCount call, and the count printed next comes from a
        // second call, so the two can differ if threads start or end in between.
        Thread rgthr[] = new Thread[thrg.activeCount()];
        
        // enumerate(Thread[]) also takes threads from subgroups and may fill fewer slots than the
        // array holds; empty slots reach getThreadInfo as null and produce an empty line.
        thrg.enumerate(rgthr);
        str.append("active count: " + thrg.activeCount());
        
        for (int i = 0, iM = rgthr.length; i < iM; i++)
        {
            str.append("\n\t" + getThreadInfo(rgthr[i]));
        }
        
        return str.toString();
    }
    
//----------------------------------------------------------------------------------------------------------------------------
    public final static String getThreadInfo(Thread thr)
    {
        StringBuffer str = new StringBuffer();
        
        // A null thread yields an empty string rather than an exception, which the group listing
        // relies on for unfilled slots.
        if (thr != null)
        {
            str.append(thr.getName());
            str.append(", group: ").append(thr.getThreadGroup() == null ? "" : thr.getThreadGroup().getName());
            str.append(", state: " + thr.getState());
        }
        
        return str.toString();
    }

//----------------------------------------------------------------------------------------------------------------------------
    public static List<IWorkflowModel> getWorkflowUsage(IWComponentModel mod)
    {
        // Keeps each workflow whose components include the given component's VCID, in the
        // manager's order; no match gives an empty list, and a null component throws.
        List<ServerWorkflowModel> lstWorkflowAll = CorbitServer.getWorkflowManager().getWorkflows();
        List<IWorkflowModel> lstWorkflow = new ArrayList<IWorkflowModel>();
        
        for (int i = 0, iM = lstWorkflowAll.size(); i < iM; i++)
        {
            if (lstWorkflowAll.get(i).hasComponentWithVCID(mod.getVCID()))
            {
                lstWorkflow.add(lstWorkflowAll.get(i));
            }
        }
        
        lstWorkflowAll = null;
        
        return lstWorkflow;
    }

//----------------------------------------------------------------------------------------------------------------------------
    public static void sendEmail(SMTPModel smtp, // SMTP access info
                                 String strSubject, String strMessage,
                                 Collection<String> rgstrTo, Collection<String> rgstrCC, Collection<String> rgstrBCC,
                                 IFileItem[] rgfileAttachment, String[] rgstrAttRename,
                                 boolean fHTML,
                                 LogListener logger) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException,
                                                               IOException, MessagingException
    {
        // Unpacks the host, port, SSL and TLS flags, credentials and sender fields of the model; a
        // null model throws NullPointerException.
        sendEmail(smtp.getHost(), smtp.getPort(), smtp.getSSL(), smtp.getTLS(), smtp.getUser(), smtp.getPassword(), smtp.getSenderName(), smtp.getSenderEmail(),
                  strSubject, strMessage,
                  rgstrTo, rgstrCC, rgstrBCC,
                  rgfileAttachment, rgstrAttRename,
                  fHTML,
                  logger);
    }
    
//----------------------------------------------------------------------------------------------------------------------------
    public static void sendEmail(String strServer, int iPort, boolean fSSL, boolean fTLS, String strUser, String strPassword, // SMTP access info
                                 String strFromName, String strFromEmail, String strSubject, String strMessage,
                                 Collection<String> rgstrTo, Collection<String> rgstrCC, Collection<String> rgstrBCC,
                                 IFileItem[] rgfileAttachment, String[] rgstrAttRename,
                                 boolean fHTML,
                                 LogListener logger) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException,
                                                               IOException, MessagingException
    {
        // Fixes the debug-log flag to false and delegates to the full overload.
        sendEmail(strServer, iPort, fSSL, fTLS, strUser, strPassword, strFromName, strFromEmail, strSubject, strMessage, rgstrTo, rgstrCC, rgstrBCC,
                  rgfileAttachment, rgstrAttRename,
                  fHTML,
                  false, // debug log
                  logger);
    }
    
//----------------------------------------------------------------------------------------------------------------------------
    public static void sendEmail(String strServer, int iPort, boolean fSSL, boolean fTLS, String strUser, String strPassword,  // SMTP access info
                                 String strFromName, String strFromEmail, String strSubject, String strMessage,
                                 Collection<String> rgstrTo, Collection<String> rgstrCC, Collection<String> rgstrBCC,
                                 IFileItem[] rgfileAttachment, String[] rgstrAttRename,
                                 boolean fHTML, boolean fDebugLog,
                                 LogListener logger) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException,
                                                            IOException, MessagingException
    {
        // A new sender object is created for each message, so nothing is carried between sends.
        CorbitSMTPModel smtp = new CorbitSMTPModel();
        
        // The three recipient collections are converted to arrays, so each must be non-null (empty
        // is fine); the sender email is passed before the sender name, matching this call's
        // parameter order.
        smtp.sendEmail(strServer, iPort, strUser, strPassword, strFromEmail, strFromName, fSSL, fTLS, strSubject, strMessage,
                       rgstrTo.toArray(new String[0]), rgstrCC.toArray(new String[0]), rgstrBCC.toArray(new String[0]),
                       rgfileAttachment, rgstrAttRename,
                       fHTML,
                       false, // debug log
                       logger);
    }
    
//----------------------------------------------------------------------------------------------------------------------------
    public static StartStopServerThread mthrStartStop = null;
    
    /**
     * The pending thread is kept in the public static field below, so later calls can see and
     * interrupt it.
     */
    public static void setServerRun(boolean fRun, int iDelay)
    {
        CorbitServer server = CorbitServerUtil.getServer();
        
        // Without a current server the call does nothing, including no interrupt of a pending
        // thread.
        if (server != null)
        {
            // A live pending thread that aims for the opposite state is interrupted; one aiming
            // for the same state is left running.
            if ((mthrStartStop != null) && mthrStartStop.isAlive())
            {
                if (fRun && !mthrStartStop.getRunState())
                {
                    mthrStartStop.interrupt();
                }
                else if (!fRun && mthrStartStop.getRunState())
                {
                    mthrStartStop.interrupt();
                }
            }
            
            // A positive delay hands the change to a new thread and replaces the stored reference;
            // zero or negative applies it at once on the calling thread.
            if (iDelay > 0)
            {
                mthrStartStop = new StartStopServerThread(server, fRun, iDelay);
                mthrStartStop.start();
            }
            else
            {
                if (fRun)
                {
                    server.startServer();
                }
                else
                {
                    server.stopServer();
                }
            }
        }
    }

//----------------------------------------------------------------------------------------------------------------------------
    public static String win2macPath(String strPath)
    {
        // Replaces each backslash with a forward slash and copies every other character, e.g.
        // "a\b\c" becomes "a/b/c"; a null path throws NullPointerException.
        String strWin = "\\";
        StringBuffer strResult = new StringBuffer();
        
        char chWinSlash = strWin.charAt(0);
        int iM = strPath.length();
        
        for (int i=0; i<iM; i++)
        {
            if (strPath.charAt(i) == chWinSlash)
            {
                strResult.append("/");
            }
            else
            {
                strResult.append(strPath.charAt(i));
            }
        }
        
        strWin = null;
        
        return strResult.toString();
    }
    
//----------------------------------------------------------------------------------------------------------------------------
}
