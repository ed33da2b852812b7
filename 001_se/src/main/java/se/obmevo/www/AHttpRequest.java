package se.obmevo.www;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import com.pelbera.util.HttpUtil;

import se.obmevo.FileMap;
import se.obmevo.IFileItem;
import se.obmevo.LogListener;
import se.obmevo.ParameterMap;
import se.obmevo.core.LUtil;

public abstract class AHttpRequest implements Serializable, LogListener {
    private static final long serialVersionUID = 1L;

    private static final int MAX_SHOWN_LENGTH = 200;

    
    /**
     * Returns information on a request in a log friendly format
     * 
     * @param req
     *            The request to fetch information from
     * @return Information on a request
     */
    public static String getCallInformation(HttpServletRequest req) {
        Enumeration<String> enm = null;
        String strTmp = null;
        StringBuffer strLog = new StringBuffer();

        strLog
                .append("<table class=\"table table-condensed table-striped\"><thead><tr>");
        strLog.append("<th>Key</th><th>Value</th>");
        strLog.append("</tr></thead><tbody>");

        strLog.append("<tr><td>Remote host</td><td>").append(
                req.getRemoteHost());
        strLog.append("</td></tr>");
        strLog.append("<tr><td>Remote address</td><td>").append(
                req.getRemoteAddr());
        strLog.append("</td></tr>");
        strLog.append("<tr><td>Remote user</td><td>").append(req.getRemoteUser());
        strLog.append("</td></tr>");
        strLog.append("<tr><td>Request URI</td><td>").append(req.getRequestURI());
        strLog.append("</td></tr>");
        strLog.append("<tr><td>Request URL</td><td>").append(req.getRequestURL());
        strLog.append("</td></tr>");
        strLog.append("<tr><td>Call method</td><td>").append(req.getMethod());
        strLog.append("</td></tr>");
        strLog.append("<tr><td>Protocol</td><td>").append(req.getProtocol());
        strLog.append("</td></tr>");
        strLog.append("<tr><td>Query String</td><td>").append(req.getQueryString());
        strLog.append("</td></tr>");
        strLog.append("<tr><td>Content type</td><td>").append(req.getContentType());
        strLog.append("</td></tr>");

        strLog.append("<tr><td>Content length</td><td>").append(req.getContentLength());
        strLog.append("</td></tr>");

        strLog.append("<tr><td>Character encoding</td><td>").append(req.getCharacterEncoding());
        strLog.append("</td></tr>");

        strLog.append("</tbody></table>");
        strLog
                .append("<table class=\"table table-condensed table-striped\"><thead><tr><th>Headers</th></tr></thead><tbody>");

        for (enm = req.getHeaderNames(); enm.hasMoreElements();) {
            strTmp = enm.nextElement();
            // Credentials are not written to the log
            boolean fSecret = "authorization".equalsIgnoreCase(strTmp) || "cookie".equalsIgnoreCase(strTmp);
            strLog.append("<tr><td>").append(LUtil.string2safeXMLLog(strTmp)).append("</td><td>").append(
                    LUtil.string2safeXMLLog(fSecret ? "***" : req.getHeader(strTmp))).append("</td></tr>");
        }

        strLog.append("</tbody></table>");

        boolean fInit = false;

        for (enm = req.getAttributeNames(); enm.hasMoreElements();) {
            if (!fInit) {
                fInit = true;
                strLog
                        .append("<table class=\"table table-condensed table-striped\"><thead><tr><th>Attributes</b></th></tr></thead><tbody>");
            }
            strTmp = enm.nextElement();
            strLog.append("<tr><td>").append(strTmp).append("</td><td>").append(
                    req.getAttribute(strTmp)).append("</td></tr>");
        }

        if (fInit) {
            strLog.append("</tbody></table>");
        }

        fInit = false;
        
        for (enm = req.getParameterNames(); enm.hasMoreElements();) {
            if (!fInit) {
                fInit = true;
                strLog
                        .append("<table class=\"table table-condensed table-striped\"><thead><tr><th>Parameters</b></th></tr></thead><tbody>");
            }
            strTmp = enm.nextElement();
            strLog.append("<tr><td>").append(LUtil.string2safeXMLLog(strTmp)).append("</td><td>").append(
                    LUtil.string2safeXMLLog(req.getParameter(strTmp))).append("</td></tr>");
        }

        if (fInit) {
            strLog.append("</tbody></table>");
        }

        enm = null;
        strTmp = null;

        return strLog.toString();
    }

    private long mlTimeStart = System.currentTimeMillis(), 
                 mlTimeParameterParsed, 
                 mlTimeResponseSent;
    private File mfileUploadFolder;
    private String mstrLocale, mstrLogID, mstrErrorLogID;
    private LHttpRequestEndCallThreadGroup mthrgrpRelease;
    private ThreadGroup mthrgrpMain;
    private HttpServletRequest mrequest;
    private HttpServletResponse mresponse;
    private ServletContext mcontext;
    private Map<String, String> mhsParam;
    private Map<String, File> mhsUploadedFiles;
    private LHttpRequestThreadGroup mthrgrp;
    private String mstrRedirect, mstrForward;
    private Object mobjResponse;
    private Integer miResponseCode;
    protected LogListener mlogger, mloggerError;
    private String mstrOriginalEncoding;
    private List<FileItem> mlstItem;

    /*
     * ---------------------------------------------------------------------------
     * 
     * Constructor
     * 
     * ---------------------------------------------------------------------------
     */
    
    /**
     * Creates a new request fetches information from the both request and response
     * 
     * @param request
     *            Original call request
     * @param response
     *            Original call response
     * @param context
     *            Servlet context
     * @param thrgrp
     *            Thread group for tracking threads
     */
    public AHttpRequest(HttpServletRequest request,
            HttpServletResponse response, ServletContext context,
            ThreadGroup thrgrp) {
        mthrgrpMain = thrgrp;
        mrequest = request;
        mresponse = response;
        mcontext = context;
        mstrLogID = UUID.randomUUID().toString();
        mstrErrorLogID = UUID.randomUUID().toString();
        initRequestAndResponse();

        try {
            loadRequest();
        } catch (Exception e) {
            if (isLogging(Level.SEVERE)) {
                log(Level.SEVERE, "Could not initiate call", e);
            }
        }

        if (isLogging(Level.FINER)) {
            log(Level.FINER, new StringBuilder("Initial encoding: ").append(
                    getOriginalEncoding()).toString());
        }
    }

    /*
     * ---------------------------------------------------------------------------
     * 
     * Log methods
     * 
     * ---------------------------------------------------------------------------
     */
    
    @Override
    public void log(Level level, String strMessage) {
        log(level, strMessage, null);
    }

    @Override
    public void log(Level level, String strMessage, Throwable t) {
        if (getLogger() != null) {
            getLogger().log(level, strMessage, t);
        }
    }

    /**
     * Gets a log message of any active threads
     * 
     * @return Any aktive threads in a formatted string
     */
    public String logActiveThreads() {
        return mthrgrp == null ? "" : mthrgrp.logActiveThreads();
    }

    /**
     * Log message to error log
     * 
     * @param level
     *            Log level
     * @param strMessage
     *            Log message
     */
    public void logError(Level level, String strMessage) {
        logError(level, strMessage, null);
    }

    /**
     * Log message with Throwable to error log
     * 
     * @param level
     *            Log level
     * @param strMessage
     *            Log message
     * @param t
     *            Thrown throwable
     */
    public void logError(Level level, String strMessage, Throwable t) {
        if (getErrorLogger() != null) {
            getErrorLogger().log(level, strMessage, t);
        }
    }

    /**
     * Closes the log, done after a call ends, before a call the method can be
     * called too
     */
    public void closeLogs() {
        if (isLogging(Level.FINE)) {
            log(Level.FINE, new StringBuilder("Closing requester log<br />")
                    .append(getTimeLog()).toString());
        }
        closeLogsImpl();
        mlogger = null;
        mloggerError = null;
    }

    /**
     * Closes any logs after the call ends
     */
    public abstract void closeLogsImpl();

    /**
     * Creates the error logging engine
     * 
     * @return The error logger for this call type
     */
    public abstract LogListener createErrorLogger();
    
    /**
     * Creates the logging engine
     * 
     * @return The logger for this call type
     */
    
    public abstract LogListener createLogger();

    @Override
    protected void finalize() {
        try {
            if (mfileUploadFolder != null) {
                if (isLogging(Level.FINE)) {
                    log(Level.FINE, new StringBuilder(
                            "Deleting upload folder ").append(
                            mfileUploadFolder.getPath()).toString());
                }
                LUtil.delete(mfileUploadFolder, getLogger());
            }
        } catch (Exception e) {
            if (isLogging(Level.WARNING)) {
                log(Level.WARNING, new StringBuilder(
                        "Could not delete upload folder ").append(
                        mfileUploadFolder.getPath()).toString(), e);
            }
        }
        try {
            if (mthrgrp != null) {
                LUtil.destroyThreadGroup(mthrgrp);
            }
        } catch (Exception e) {
        }
        finalizeImpl();
        closeLogs();
        mfileUploadFolder = null;
        mthrgrpRelease = null;
        mthrgrpMain = null;
        mrequest = null;
        mresponse = null;
        mcontext = null;
        mhsParam = null;
        mhsUploadedFiles = null;
        mthrgrp = null;
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void finalizeImpl() {
    }

    /**
     * Forwards the request to another url
     * 
     * @param strURL
     *            url to forward to
     * @throws ServletException
     * @throws IOException
     */
    public void forward(String strURL) throws ServletException, IOException {
        mstrForward = strURL;
        setResponseSent();
        getRequest().getRequestDispatcher(strURL).forward(getRequest(),
                getResponse());
    }

    /**
     * Gets the time that the request has been up, in miliseconds
     * 
     * @return Time the request has been active
     */
    public long getAliveTimeMillis() {
        return System.currentTimeMillis() - getTimeStart();
    }

    /**
     * Gets the response code if set
     * 
     * @return The response code
     */
    public Integer getCodeResponse() {
        return miResponseCode;
    }

    /**
     * Gets number of active threads
     * 
     * @return Number of threads still alive
     */
    public int getCompleteActiveThreadCount() {
        int iActive = mthrgrp == null ? 0 : mthrgrp
                .getActiveAndUploadThreadCount();
        return iActive;
    }

    /**
     * Gets the servlet context for this call
     * 
     * @return The servlet context
     */
    public ServletContext getContext() {
        return mcontext;
    }

    /**
     * Gets the error logger assigned to the request
     * 
     * @return The error log parser
     */
    public final LogListener getErrorLogger() {
        if (mloggerError == null) {
            mloggerError = createErrorLogger();
        }
        return mloggerError;
    }

    /**
     * Gets the error log ID
     * 
     * @return The error log ID
     */
    public String getErrorLogID() {
        return mstrErrorLogID;
    }

    
    /**
     * Gets a list of the file items from this request
     * 
     * @return List of uploaded file items
     */
    
    private List<FileItem> getFileItems() {
        if (mlstItem == null) {
            if (getRequest().getAttribute("Cargo.temp.UploadFileItems") != null) {
                mlstItem = (List<FileItem>) getRequest().getAttribute("Cargo.temp.UploadFileItems");
            } else {
                DiskFileItemFactory factory = null;
                factory = new DiskFileItemFactory();

                factory.setRepository(getUploadFolder());

                ServletFileUpload upload = new ServletFileUpload(factory);

                try {
                    mlstItem = upload.parseRequest(getRequest());
                } catch (FileUploadException e) {
                    mlstItem = new ArrayList<FileItem>();
                }
            }
        }

        return mlstItem;
    }

    /**
     * Gets the URL this request was forwarded to
     * 
     * @return forwarded to URL
     */
    public String getForward() {
        return mstrForward;
    }

    /**
     * Gets the locale for this request
     * 
     * @return The locale for response
     */
    public String getLocale() {
        return mstrLocale;
    }

    /**
     * Gets the logger assigned to the request
     * 
     * @return The log parser
     */
    public LogListener getLogger() {
        if (mlogger == null) {
            mlogger = createLogger();
        }
        return mlogger;
    }

    /**
     * Gets the log ID for this request
     * 
     * @return The log ID
     */
    public String getLogID() {
        return mstrLogID;
    }

    /**
     * Gets the maximum allowed file length per request item, default is 10485760000
     * 
     * @return Maximum file length allwed in upload
     */
    public long getMaxUploadFileSize() {
        return 10485760000L;
    }

    /**
     * Gets the object sent as response, or a description of a streamed response
     * 
     * @return The object response
     */
    public Object getObjectResponse() {
        return mobjResponse;
    }

    /**
     * Gets the original encoding for the request
     * 
     * @return Original encoding for input request
     */
    public String getOriginalEncoding() {
        return mstrOriginalEncoding;
    }

    /**
     * Gets the vlaue of a parameter from this call, if not found a default
     * value is returned
     * 
     * @param strKey
     *            Key to value to get
     * @param strDefaultValue
     *            Value to return if parameter not found
     * @return Parameter value
     */
    public String getParameter(String strKey, String strDefaultValue) {
        return getParameters().containsKey(strKey) ? getParameters().get(strKey)
                : strDefaultValue;
    }

    /**
     * Gets a map with parameters for this call, this will contain the last
     * value for a parameter
     * 
     * @return Map with parameters
     */
    public Map<String, String> getParameters() {
        if (mhsParam == null) {
            mhsParam = new ParameterMap<String, String>();
        }
        return mhsParam;
    }

    /**
     * Gets the url a request was redirected to
     * 
     * @return redirected to URL
     */
    public String getRedirect() {
        return mstrRedirect;
    }

    /**
     * Gets the thread group for release threads
     * 
     * @return The release thread group
     */
    private ThreadGroup getReleaseThreadGroup() {
        if (mthrgrpRelease == null) {
            mthrgrpRelease = new LHttpRequestEndCallThreadGroup();
        }
        return mthrgrpRelease;
    }

    /**
     * Gets the servlet request for this call
     * 
     * @return The servlet request
     */
    public HttpServletRequest getRequest() {
        return mrequest;
    }

    /**
     * Gets the command for logging
     * 
     * @return The command
     */
    public abstract String getRequestCommand();

    /**
     * Gets the response to this call
     * 
     * @return The response
     */
    public HttpServletResponse getResponse() {
        return mresponse;
    }

    /**
     * Gets the response for logging
     * 
     * @return The response log
     */
    public abstract String getResponseLog();

    /**
     * Gets the session
     * 
     * @return The session
     */
    public HttpSession getSession() {
        return getRequest().getSession(true);
    }

    /**
     * Gets the session ID for this request
     * 
     * @return Session ID
     * @throws IOException
     */
    public abstract String getSessionID() throws IOException;

    /**
     * Gets the value of a key from session
     * 
     * @param strKey
     *            Key to value to return
     * @return Value for key, if key does not exists, null will be returned
     */
    public Object getSessionValue(String strKey) {
        return getSession().getAttribute(strKey);
    }

    /**
     * Gets the internal thread group
     * 
     * @return The thread group for this request
     */
    public synchronized LHttpRequestThreadGroup getThreadGroup() {
        if (mthrgrp == null) {
            mthrgrp = new LHttpRequestThreadGroup(mthrgrpMain, this);
        }
        return mthrgrp;
    }

    /**
     * Gets the timings of this request in a formatted log, for easy reading
     * 
     * @return The formatted log
     */
    public String getTimeLog() {
        StringBuffer str = new StringBuffer();
        str.append("<table class=\"table table-condensed\"><tbody>");
        str
                .append("<tr><td>Start</td><th>")
                .append(
                        LUtil.getTime(new Date(getTimeStart()),
                                "yyyy-MM-dd HH.mm.ss")).append("</th></tr>");
        str.append("<tr><td>Parameter parsed</td><th>").append(
                getTimeParameterParsed() - getTimeStart()).append(" ms</th></tr>");
        str.append("<tr><td>Response sent</td><td>").append(
                getTimeResponseSent() - getTimeStart()).append(
                " ms</td></tr>");
        str.append("<tr><td><b>Total duration</b></td><td><b>").append(
                System.currentTimeMillis() - getTimeStart()).append(
                " ms</th></tr>");
        str.append("</tbody></table>");

        return str.toString();
    }

    /**
     * Gets the time in milli seconds when parameters parsed from request
     * 
     * @return Time for parameter parsing
     */
    public long getTimeParameterParsed() {
        return mlTimeParameterParsed;
    }

    /**
     * Gets the time in milli seconds when the response was sent
     * 
     * @return Time when response sent
     */
    public long getTimeResponseSent() {
        return mlTimeResponseSent;
    }

    /**
     * Gets the time that the request has started
     * 
     * @return Time since 1970-01-01 in milliseconds
     */
    public long getTimeStart() {
        return mlTimeStart;
    }

    /**
     * Gets the first uploaded file in the request
     * 
     * @return The file for first key in upload
     */
    public File getUploadedFile() {
        if (getUploadedFiles().size() > 0) {
            return getUploadedFiles().values().iterator().next();
        }
        return null;
    }

    /**
     * Gets the requested uploaded file
     * 
     * @param strFileName
     *            Name of file
     * @return The file for the required key
     */
    public File getUploadedFile(String strFileName) {
        if (getUploadedFiles().containsKey(strFileName)) {
            return getUploadedFiles().get(strFileName);
        }
        return null;
    }

    /**
     * Gets a map with uploaded files, this will contain the last file
     * for a part key
     * 
     * @return Map with files from this call
     */
    public Map<String, File> getUploadedFiles() {
        if (mhsUploadedFiles == null) {
            mhsUploadedFiles = new FileMap<String, File>();
        }

        return mhsUploadedFiles;
    }

    /**
     * Gets the folder where any files will be uploaded for this request
     * 
     * @return Upload folder or null if it could not be initiated
     */
    public File getUploadFolder() {
        if (mfileUploadFolder == null) {
            try {
                mfileUploadFolder = initUploadFolder();
            } catch (IOException e) {
                if (isLogging(Level.SEVERE)) {
                    log(Level.SEVERE, "Could not initiate upload folder", e);
                }
            }
        }
        return mfileUploadFolder;
    }

    /**
     * Gets an Object from an uploaded file
     * 
     * @param strPartName
     *            Name of the part that holds the object
     * @return null orthe object
     */
    public Object getUploadedObjectFromFile(String strPartName) {
        File fileData = getUploadedFile(strPartName);
        ObjectInputStream input = null;
        Object obj = null;

        if (fileData != null) {

            try {
                input = new ObjectInputStream(new FileInputStream(
                        fileData));
                input.setObjectInputFilter(ObjectInputFilter.Config.createFilter("se.obmevo.**;com.pelbera.**;java.**;!*"));
                obj = input.readObject();
            } catch (FileNotFoundException e) {
                if (isLogging(Level.SEVERE)) {
                    log(Level.SEVERE, "Could not find file", e);
                }
            } catch (IOException e) {
                if (isLogging(Level.SEVERE)) {
                    log(Level.SEVERE, "Could not read file object", e);
                }
            } catch (ClassNotFoundException e) {
                if (isLogging(Level.SEVERE)) {
                    log(Level.SEVERE, "Could not read file object", e);
                }
            } finally {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }

        return obj;
    }

    /**
     * Gets the user agent for the calling client
     * 
     * @return User agent for client
     */
    public String getUserAgent() {
        String strUA = "";
        if (getRequest() != null) {
            strUA = getRequest().getHeader("user-agent");
        }
        return strUA == null ? "" : strUA;
    }

    /**
     * Initiates the request and response, sets UTF-8 as request encoding
     * and disables caching of the response
     */
    protected void initRequestAndResponse() {
        try {
            mstrOriginalEncoding = getRequest().getCharacterEncoding();
            getRequest().setCharacterEncoding("UTF-8");
        } catch (UnsupportedEncodingException e) {
            log(Level.SEVERE, "Request could not set UTF-8 as encoding", e);
            LUtil.log(Level.SEVERE, "Request could not set UTF-8 as encoding", e);
        }
        if (getResponse() != null) {

            getResponse().setHeader("Pragma", "no-cache");
            getResponse().addHeader("Expires", "Tue, 01 Jan 1980 1:00:00 GMT");
            getResponse().setHeader("Cache-Control",
                    "no-store, no-cache, must-revalidate");
            getResponse().addHeader("Cache-Control", "post-check=0, pre-check=0");
        }
    }

    
    /**
     * Initiates the upload folder if any files are uploaded
     * 
     * @return The created upload folder
     * @throws IOException If an error occurs during creation of the upload folder 
     */
    protected File initUploadFolder() throws IOException {
        File file = LUtil.createTempFile("LS-http-", "");

        LUtil.delete(file, null);

        file = new File(file.getParentFile(), new StringBuilder(file.getName())
                .append("upload").toString());

        LUtil.mkdirs(file, "700", null);

        return file;
    }

    @Override
    public boolean isLogging(Level level) {
        if (getLogger() != null && getLogger().isLogging(level)) {
            return true;
        }
        return false;
    }

    /**
     * Parse the request arguments and fetch any parameter or files into the
     * request
     * 
     * @throws Exception
     *             If an error occurs during parameter parsing or load of files
     */
    protected void loadRequest() throws Exception {
        String strFieldName = null;
        String strFieldValue = null;
        String strFileName = null;
        File fileUpload = null;

        StringBuffer strLog = new StringBuffer();
        List<FileItem> items = null;
        Iterator<FileItem> iter = null;
        FileItem item = null;
        int iPartIndex = 0;

        boolean fSuccessParsing = false;

        boolean fMultipart = ServletFileUpload.isMultipartContent(getRequest());

        try {
            if (strLog != null) {
                if (getUploadFolder() == null) {
                    strLog
                            .append(
                                    "<div class=\"warning\">No upload folder found! Calling type: ")
                            .append(fMultipart ? "multipart" : "not multipart")
                            .append("</div>");
                }
                strLog
                        .append("<table class=\"table table-condensed table-striped\"><thead><tr>");
                strLog
                        .append("<th>Parameter&nbsp;Key</th><th>Value</th></tr></thead><tbody>");
            }
            if (!fMultipart) {
                Map<String, String[]> map = getRequest().getParameterMap();
                Iterator<String> iterP = map.keySet().iterator();

                while (iterP.hasNext()) {
                    strFieldName = iterP.next();
                    strFieldValue = map.get(strFieldName)[0];
                    if (strLog != null) {
                        strLog
                                .append("<tr><td>")
                                .append(LUtil.string2safeXMLLog(strFieldName));
                        strLog
                                .append("</td><td>")
                                .append(LUtil.string2safeXMLLog(strFieldValue));
                        strLog.append("</td></tr>");
                    }
                    getParameters().put(strFieldName, strFieldValue);
                }
                map = null;
                iterP = null;
            } else {
                items = getFileItems();
                iter = items.iterator();
            }

            while (iter != null && iter.hasNext()) {
                iPartIndex++;
                item = iter.next();

                strFieldName = item.getFieldName();

                if (item.isFormField()) {
                    strFieldValue = item.getString("UTF-8");
                    if (strLog != null) {
                        strLog
                                .append("<tr><td>")
                                .append(LUtil.string2safeXMLLog(strFieldName));
                        strLog.append("</td><td>");
                        strLog
                                .append(LUtil
                                        .string2safeXMLLog(strFieldValue));
                        strLog.append("</td></tr>");
                    }
                    getParameters().put(strFieldName, strFieldValue);
                } else if (!item.isFormField()) {
                    strFileName = item.getName();
                    if (strFileName != null && strFileName.length() >= 1) {
                        if (strLog != null) {
                            strLog.append("<tr><td>[File] ").append(
                                    LUtil.string2safeXMLLog(strFieldName)).append("</td><td>");
                            strLog.append(LUtil
                                    .string2safeXMLLog(strFileName));
                        }
                        fileUpload = getUploadFolder();

                        fileUpload = new File(fileUpload, new StringBuilder()
                                .append(iPartIndex).toString());

                        fileUpload.mkdirs();

                        fileUpload = new File(fileUpload, LUtil
                                .string2safeFileName(strFileName, false));

                        if (strLog != null) {
                            strLog.append(
                                    new StringBuilder(
                                            "<div>[Uploading to ").append(
                                            fileUpload.getPath()).append(
                                            ", folder exists: ").append(
                                            fileUpload.getParentFile()
                                                    .exists()).append(")<br /> ")
                                            .toString());
                            strLog
                                    .append(
                                            new StringBuilder(
                                                    "Main upload folder ")
                                                    .append(
                                                            getUploadFolder()
                                                                    .getPath())
                                                    .append(" ")
                                                    .append(
                                                            getUploadFolder()
                                                                    .canWrite() ? "is writable"
                                                                    : "IS NOT WRITABLE")
                                                    .append("]</div>")
                                                    .toString());
                        }
                        item.write(fileUpload);
                        if (strLog != null) {
                            strLog.append("<div>");
                            strLog.append("File part name: ").append(
                                    (strFieldName != null && strFieldName
                                            .length() >= 1)
                                            ? strFieldName
                                            : strFileName)
                                    .append("<br />Path: ").append(
                                            fileUpload.getPath()).append(
                                            "<br />File size: ").append(
                                            fileUpload.length()).append(" bytes").append(
                                    "</div></td></tr>");
                        }
                        setFile((strFieldName != null && strFieldName.length() >= 1)
                                ? strFieldName
                                : strFileName, fileUpload);
                    }
                }
            }
            fSuccessParsing = true;
        } finally {
            if (strLog != null) {
                strLog.append("</tbody></table>");
            }

            loadRequestFinished();

            log(Level.INFO, LUtil.logWrapCollapsible(
                    "Caller information", getCallInformation(getRequest())));

            if (strLog != null) {
                if (!fSuccessParsing) {
                    try {
                        if (isLogging(Level.SEVERE)) {
                            logError(Level.SEVERE, strLog.toString());
                        }
                    } catch (Exception e) {
                    }
                } else if (isLogging(Level.INFO)) {
                    log(Level.INFO, LUtil.logWrapCollapsible(
                            "Callers parameters", strLog.toString()));
                }
            }
        }
        
        // Renames uploaded files when a "filemap_<part>" parameter gives a new name
        
        Iterator<String> iterFileEntry = getUploadedFiles().keySet().iterator();
        String strTmp = null;

        while (iterFileEntry.hasNext()) {
            strTmp = iterFileEntry.next();
            fileUpload = getUploadedFile(strTmp);
            
            if (isLogging(Level.FINE)) { 
                log(Level.FINE, new StringBuilder("Checking file mapping for ").append(strTmp).toString());
            }
            
            if (getParameters().containsKey(new StringBuilder("filemap_").append(strTmp).toString())) {
                strFileName = getParameters().get(new StringBuilder("filemap_").append(strTmp).toString());
                // Only the plain name is used, so the file stays in its folder
                strFileName = new File(strFileName).getName();
                
                if (isLogging(Level.FINE)) { 
                    log(Level.FINE, new StringBuilder("File mapping for ").append(fileUpload.getName()).append(" --> ").append(strFileName).toString());
                }
                
                try {
                    if (LUtil.move(fileUpload, new File(fileUpload.getParentFile(), strFileName))) {
                        setFile(strTmp, new File(fileUpload.getParentFile(), strFileName));
                    }
                } catch (IOException e) {
                    if (isLogging(Level.WARNING)) { 
                        log(Level.WARNING, new StringBuilder("Could not move file to").append(new File(fileUpload.getParentFile(), strFileName).getPath()).toString(), e);
                    }
                }
                getParameters().remove(new StringBuilder("filemap_").append(strTmp).toString());
            }
        }

        setParameterParsed();
        
        strFieldName = null;
        strFieldValue = null;
        strFileName = null;
        fileUpload = null;
        strLog = null;
        items = null;
        iter = null;
        item = null;
    }

    /**
     * Method called in the end of the request loading, before the parameters
     * are logged
     */
    protected void loadRequestFinished() {
    }

    /**
     * Redirects the client to another url
     * 
     * @param strURL
     *            url to redirect to
     * @throws ServletException
     * @throws IOException
     */
    public void redirect(String strURL) throws ServletException, IOException {
        mstrRedirect = strURL;
        setResponseSent();
        getResponse().sendRedirect(strURL);
    }

    /**
     * Starts the release thread, starting the thread that waits for any activ threads to stop
     */
    public void release() {
        if (isLogging(Level.FINER)) {
            log(Level.FINER,
                    "Release request on this call, starting release thread");
        }

        new ReleaseThread(this).start();
    }

    /**
     * Adds another file to the upload map
     * 
     * @param strFileKey
     *            The file part key
     * @param file
     *            The file to assign to part key
     */
    public void setFile(String strFileKey, File file) {
        getUploadedFiles().put(strFileKey, file);
    }

    /**
     * Sets the file items of this request
     * 
     * @param lstItem List of file items to add
     */
    public void setFileItems(List<FileItem> lstItem) {
        mlstItem = new ArrayList<FileItem>();
        mlstItem.addAll(lstItem);
    }

    /**
     * Sets the locale of this call
     * 
     * @param strLocale Locale for call
     */
    public void setLocale(String strLocale) {
        mstrLocale = strLocale;
    }

    /**
     * Sets the flag for parameter parsing done, time used for loggings
     */

    public void setParameterParsed() {
        mlTimeParameterParsed = System.currentTimeMillis();
    }

    /**
     * Sets that the response has been sent, flag used for logging
     */
    public void setResponseSent() {
        mlTimeResponseSent = System.currentTimeMillis();
        if (isLogging(Level.FINER)) {
            log(Level.FINER, getResponseLog());
        }
    }

    /**
     * Sets the session object for this request
     * 
     * @param strKey Key for object in session
     * @param objValue Value to be inserted in session
     */
    public void setSessionValue(String strKey, Object objValue) {
        getSession().setAttribute(strKey, objValue);
    }

    /**
     * Sends a HTTP error, such as 404 to the client
     * 
     * @param iCode HTTP Code to send as status 
     * 
     * @throws IOException If exception occurs during send response
     */
    public void writeCodeResponse(int iCode) throws IOException {
        miResponseCode = iCode;
        getResponse().sendError(iCode);
        setResponseSent();
    }
    
    /**
     * Writes a serializable object response to client
     * 
     * @param obj
     *            Object to sent to client
     * @throws IOException
     *             Thrown if error occurs during sending the response
     */
    public void writeObjectResponse(Object obj) throws IOException {
        ObjectOutputStream output = null;
        mobjResponse = obj;

        try {
            getResponse().setContentType(
                    "application/x-java-serialized-object");
            output = new ObjectOutputStream(getResponse().getOutputStream());
            output.writeObject(obj);
            output.flush();
        } catch (Exception e) {
            if (isLogging(Level.SEVERE)) {
                log(Level.SEVERE, "Could not send response", e);
            }
            throw new IOException("Error sending response to client");
        } finally {
            try {
                output.close();
            } catch (Exception e) {
            }
        }

        setResponseSent();
        output = null;
    }

    /**
     * Sends a file to the calling client as a stream
     * 
     * @param file
     *            The file to write to client
     * @throws IOException
     *             Thrown when error occurs
     */
    public void writeStreamedFile(IFileItem file) throws IOException {
        writeStreamedFile(file, file.getFileName());
    }

    /**
     * Sends a file to the calling client as a stream
     * 
     * @param file
     *            The file to write to client
     * 
     * @param strName
     *            The name to send
     * @throws IOException
     *             Thrown when error occurs
     */
    public void writeStreamedFile(IFileItem file, String strName)
            throws IOException {
        BufferedInputStream input = null;
        if (file == null) {
            throw new FileNotFoundException("No file found");
        }
        if (file.fileExists() && file.fileSize() > 0) {
            try {
                InputStream is = file.inputStream();
                if (is == null) {
                    throw new FileNotFoundException("No input stream found");
                }
                input = is == null ? null : new BufferedInputStream(is);

                if (input != null) {
                    getResponse().setHeader("fileSize",
                            new StringBuilder().append(file.fileSize()).toString());
                    writeStreamResponse(
                            (strName == null || strName.length() < 1) ? file
                                    .getFileName() : strName, LUtil
                                    .fileSuffix(file.getFileName(), true),
                            (int) file.fileSize(), input);
                }
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                }
            }
            input = null;
        } else {
            throw new FileNotFoundException(file.getFilePath());
        }
    }

    /**
     * Writes the stream to the client
     * 
     * @param strFileName
     *            Name of file to stream
     * @param strFileExtension
     *            The extension of the file
     * @param iLength
     *            The length of the file
     * @param input
     *            Input stream for the file
     * @throws IOException
     *             Thrown if any error occurs during the send of the file
     */

    protected void writeStreamResponse(String strFileName,
            String strFileExtension, int iLength, BufferedInputStream input)
            throws IOException {
        BufferedOutputStream output = null;
        String strMime = strFileExtension == null
                ? null
                : HttpUtil.getMimeType(strFileExtension);
        byte[] rgb = new byte[800 * 1024];
        mobjResponse = new StringBuilder("{Stream} ").append(
                strFileName == null ? "" : new StringBuilder("File name ")
                        .append(strFileName).append(", ").toString()).append(
                iLength > 0 ? new StringBuilder("length: ").append(iLength)
                        .append(" bytes").toString() : "").toString();
        try {
            if (strMime != null) {
                getResponse().setContentType(strMime);
            }
            if (strFileName != null) {
                getResponse().setHeader(
                        "Content-Disposition",
                        new StringBuilder("inline; filename=\"").append(
                                strFileName).append("\"").toString());
            }
            if (iLength > 0) {
                getResponse().setContentLength(iLength);
            }
            output = new BufferedOutputStream(getResponse().getOutputStream());

            int iRead;
            while ((iRead = input.read(rgb)) != -1) {
                output.write(rgb, 0, iRead);
                output.flush();
            }

            getResponse().getOutputStream().flush();
        } catch (Exception e) {
            throw new IOException("Error sending stream to client");
        } finally {
            try {
                output.flush();
                output.close();
            } catch (Exception e) {
            }
        }

        setResponseSent();
        output = null;
        strMime = null;
        rgb = null;
    }
    
    /**
     * Writes a String response to client
     * 
     * @param strText
     *            String to sent to client
     * @param strContentType
     *            Request content type
     * @throws IOException
     *             Thrown if error occurs during sending the response
     */
    public void writeStringResponse(String strText, String strContentType)
            throws IOException {
        BufferedWriter output = null;
        try {
            getResponse().setContentType(
                    strContentType == null ? "text/html" : strContentType);
            output = new BufferedWriter(new OutputStreamWriter(getResponse()
                    .getOutputStream(), "UTF8"));

            output.write(strText, 0, strText.length());
        } catch (Exception e) {
            throw new IOException("Error sending response to client");
        } finally {
            try {
                output.flush();
            } catch (Exception e) {
            }
        }

        setResponseSent();
        output = null;
    }

    /**
     * Writes an xml response to caller
     * 
     * @param strText
     *            Input text to client
     * @throws IOException
     *             Thrown if an error occurs during send of response
     */
    public void writeStringResponseXML(String strText) throws IOException {

        writeStringResponse(strText, "text/plain");

    }

    /**
     * Thread that runs and waits for any activ threads to stop
     * 
     */
    public class ReleaseThread extends Thread {
        private final AHttpRequest mreq;

        /**
         * Creates and setups a new release thread
         * 
         * @param req
         *            The request that will be waited upon
         */
        public ReleaseThread(AHttpRequest req) {
            super(getReleaseThreadGroup(), "Request finalizer");
            setDaemon(true);
            setPriority(Thread.MIN_PRIORITY);
            mreq = req;
        }

        @Override
        public void run() {
            int iSleep = 100;
            long lPrintAgainTime = 5000;
            long lPrintAgain = lPrintAgainTime;
            try {
                if (mreq.getCompleteActiveThreadCount() > 0) {
                    if (mreq.isLogging(Level.FINER)) {
                        mreq
                                .log(
                                        Level.FINER,
                                        new StringBuilder(
                                                "Waiting for all threads to end in this call<br />")
                                                .append(
                                                        mreq
                                                                .logActiveThreads())
                                                .toString());
                    }
                    try {
                        while (mreq.getCompleteActiveThreadCount() > 0) {
                            sleep(iSleep);
                            lPrintAgain -= iSleep;
                            if (lPrintAgain < 0) {
                                if (mreq.isLogging(Level.FINER)) {
                                    mreq
                                            .log(
                                                    Level.FINER,
                                                    new StringBuilder(
                                                            "Waiting for all threads to end in this call<br />")
                                                            .append(
                                                                    mreq
                                                                            .logActiveThreads())
                                                            .toString());
                                }
                                lPrintAgain = lPrintAgainTime;
                            }
                        }
                    } catch (Exception e) {
                        if (mreq.isLogging(Level.SEVERE)) {
                            mreq
                                    .log(
                                            Level.SEVERE,
                                            "Waiting for all threads to end received an error",
                                            e);
                        }
                    }
                } else {
                    if (mreq.isLogging(Level.FINER)) {
                        mreq.log(Level.FINER, "Call ended with no waiting threads");
                    }
                }
            } catch (Exception e) {
                try {
                    if (mreq.isLogging(Level.SEVERE)) {
                        mreq.log(Level.SEVERE,
                                "Release error", e);
                    }
                } catch (Exception e2) {
                }
            } finally {
                mreq.finalize();
            }
        }
    }

}
