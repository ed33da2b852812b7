/*
 * Wraps one servlet request and response pair for its whole life. The constructor sets UTF-8 and
 * no-cache headers, then loadRequest copies form fields into a parameter map and writes uploaded
 * files into a per-request temporary folder. Subclasses supply the logger, the request command and
 * the session ID. Each response method records what was sent and when, then writes XML, JSON, a
 * serialized object, a redirect or a forward. release starts a daemon thread that waits for the
 * request's thread group to drain and then calls finalize, which deletes the upload folder, logs
 * timings and the response, drops the logger and destroys the thread group.
 */
package com.pelbera.http;

import com.pelbera.log.ILogDecorator;
import com.pelbera.util.CommonUtil;
import com.pelbera.util.FileUtil;
import com.pelbera.util.HttpUtil;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Subclasses must provide createLogger, getRequestCommand and getSessionID; parsing, response
 * writing, timing and cleanup are shared here.
 */
public abstract class AHttpRequest implements Serializable, IHttpRequest, ILogDecorator {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set by the field initializer, so it runs before the constructor body and every duration is
	 * measured from construction. The two timestamps below stay 0 until setParameterParsed or
	 * setResponseSent runs, and isParametersParsed relies on that 0.
	 */
	private long mlTimeInit = System.currentTimeMillis();
	private long mlTimeParameterParsed, mlTimeResponseSent;
	
	/**
	 * Created lazily by getUploadFolder and deleted in finalize.
	 */
	private File mfileUploadFolder;
	private String mstrLocale;
	private HttpServletRequest mrequest;
	private HttpServletResponse mresponse;
	/**
	 * Parameter and file maps are created on first access by their getters, so code should read
	 * them through those getters rather than the fields.
	 */
	private Map<String, String> mmapParam;
	private Map<String, File> mmapUploadedFiles;
	/**
	 * Created lazily by getThreadGroup; while it is null, getThreadCount reports 0 and
	 * getThreadLog returns an empty string.
	 */
	private HttpRequestThreadGroup mthrgrp;
	/**
	 * Records of what was sent: each response method sets one of these, and getResponseLog reads
	 * them back to describe the response.
	 */
	private String mstrRedirect, mstrForward;
	private Object mobjResponse;
	private String mstrJson;
	private AppServerResponse mresponseApp;
	private Logger mlogger;
	private String mstrLoggerID;
	
	/**
	 * The fields must be assigned before initRequestAndResponse, which reads them through
	 * getRequest and getResponse. UTF-8 must also be set before loadRequest reads any parameter.
	 * An exception from parsing propagates out of the constructor.
	 */
	public AHttpRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		super();
		mrequest = request;
		mresponse = response;
		initRequestAndResponse();
		loadRequest();
	}
	
	/**
	 * Appends a notificationList element. A null array, or null entries in it, produce an empty
	 * list or are skipped. Each notification writes its type attribute, its title and message in
	 * CDATA, and one property element per key of getProperties, with the value taken from
	 * getProperty.
	 */
	private static final void addResponseNotifications(StringBuffer str, HttpNotification ...rgNotification) {
		Iterator<String> enmKey = null;
		String strKey = null;
		
		str.append("\n\t<notificationList>");
		int iNM = rgNotification==null ? 0 : rgNotification.length;
		for (int iNotification=0; iNotification<iNM; iNotification++) {
			if (rgNotification[iNotification]!=null) {
				enmKey = rgNotification[iNotification].getProperties().keySet().iterator();
				str.append("\n\t\t<notification type=\"").append(rgNotification[iNotification].getType()).append("\">");
				str.append("\n\t\t\t<title><![CDATA[").append(rgNotification[iNotification].getTitle()).append("]]></title>");
				str.append("\n\t\t\t<message><![CDATA[").append(rgNotification[iNotification].getMessage()).append("]]></message>");
				str.append("\n\t\t\t<propertyList>");
				while (enmKey!=null && enmKey.hasNext()) {
					strKey = enmKey.next();
					str.append("\n\t\t\t\t<property>\n\t\t\t\t\t<propertyKey><![CDATA[").append(strKey).append("]]></propertyKey>");
					str.append("\n\t\t\t\t\t<propertyValue><![CDATA[").append(rgNotification[iNotification].getProperty(strKey)).append("]]></propertyValue></property>");
				}
				str.append("\n\t\t\t</propertyList>");
				str.append("\n\t\t</notification>");
			}
		}
		str.append("\n\t</notificationList>");
		enmKey = null;
		strKey = null;
	}
	
	/**
	 * Builds the envelope: a header carrying the result code, the session ID and the duration so
	 * far, then the body XML inserted as given, then the notifications. Example: created at 1000
	 * ms and called at 1250 ms gives duration="250".
	 */
	protected AppServerResponse createAppXMLResponse(int iResult, String strBodyXML, HttpNotification ...rgNotification) {
		StringBuffer str = new StringBuffer();
		AppServerResponse response = null;
		
		//Forming XML file
		
		//Header
		str.append("<ServerResponse version=\"1\">");
		str.append("\n\t<ServerResponseHeader result=\"").append(iResult).append("\"").append(" sid=\"").append(getSessionID()).append("\"").append(" duration=\"")
			.append(System.currentTimeMillis() - getTimeCreated()).append("\"")
		.append(">");
		str.append("\n\t</ServerResponseHeader>");
		
		//Body
		str.append("\n\t<ServerResponseBody>\n\t\t");
		if (strBodyXML!=null)
			str.append(strBodyXML);
		str.append("\n\t</ServerResponseBody>");
		
		//Notifications
		addResponseNotifications(str, rgNotification);
		
		//End
		str.append("\n</ServerResponse>");
		
		//Create needed response
		response = new AppServerResponse(str==null ? "" : str.toString());
		
		str = null;
		return(response);
	}
	
	protected abstract Logger createLogger();
	
	/**
	 * Called by ReleaseThread.run once the request's other threads have ended. Files are deleted
	 * first. Logging happens before finalizeLogger because getLogger would otherwise create a new
	 * logger. The thread group is destroyed last, and the fields are then cleared.
	 */
	@Override 
	protected void finalize() throws Throwable {
		//Deleting all files
		if (mfileUploadFolder!=null) {
			log(Level.FINER, "Deleting upload folder ", mfileUploadFolder.getPath());
			FileUtil.delete(mfileUploadFolder);
		}
		
		//Logging stats
		log(Level.INFO, getTimeLog());
		log(Level.FINER, getResponseLog());
		finalizeLogger();
		
		//Finalize threads
		if (mthrgrp!=null)
			CommonUtil.destroyThreadGroup(mthrgrp);
		
		mfileUploadFolder = null;
		mrequest = null;
		mresponse = null;
		mmapParam = null;
		mmapUploadedFiles = null;
		mthrgrp = null;
		
		super.finalize();
	}
	
	/**
	 * Removes the logger registered under getLoggerID, whose value is fixed on first use and so
	 * matches the ID used for the whole life of this object.
	 */
	protected void finalizeLogger() {
		if (mlogger!=null)
			LogUtil.removeLogger(getLoggerID());
		mlogger = null;
	}
	
	/**
	 * 
	 * Returns how long this Java object has existed in miliseconds
	 * @return the time passed since this Java object was initiated
	 */
	public long getAliveTimeMillis() {
		return(System.currentTimeMillis()-getTimeCreated());
	}
	
	public AppServerResponse getAppResponse() {
		return(mresponseApp);
	}
	
	public ServletContext getContext() {
		return(getRequest().getServletContext());
	}
	
	/**
	 * Returns forward URL
	 * @return
	 */
	public String getForward() {
		return(mstrForward);
	}
	
	/**
	 * Returns the header from the request
	 * @param strKey		The name of the header
	 * @param strDefault	The default value to use if header was not present
	 * @return
	 */
	public String getHeader(String strKey, String strDefault) {
		String strValue=null;
		
		if (getRequest()!=null)
			strValue = getRequest().getHeader(strKey);
		return(strValue==null ? strDefault : strValue);
	}
	
	public String getJsonResponse() {
		return(mstrJson);
	}
	
	/**
	 * Get locale for represented by this request
	 * @return
	 */
	public String getLocale() {
		return(mstrLocale);
	}
	
	@Override
	public Logger getLogger() {
		// Lazy and unsynchronized: the logger comes from the subclass's createLogger on first use.
		if (mlogger==null)
			mlogger = createLogger();
		return(mlogger);
	}
	
	public String getLoggerID() {
		// A random UUID is made on the first call and cached, so every later call returns the same
		// ID.
		if (mstrLoggerID==null)
			mstrLoggerID = UUID.randomUUID().toString();
		return(mstrLoggerID);
	}
	
	/**
	 * Returns maximum size of an uploaded file in bytes
	 * @return
	 */
	public long getMaxUploadFileSize() {
		// 100 * 1024 * 1024 * 1024 = 107,374,182,400 bytes. The L suffix keeps the multiplication
		// in long, so it does not overflow int.
		return(100L*1024*1024*1024);//100 GB
	}
	
	public Object getObjectResponse() {
		return(mobjResponse);
	}
	
	@Override
	public String getParameter(String strKey, String strDefaultValue) {
		// Uses containsKey, so a key mapped to null returns null instead of the default.
		return(getParameters().containsKey(strKey) ? getParameters().get(strKey) : strDefaultValue);
	}
	
	@Override
	public Map<String, String> getParameters() {
		if (mmapParam==null)
			mmapParam = new HashMap<String, String>();
		return(mmapParam);
	}
	
	/**
	 * Returns redirect URL
	 * @return
	 */
	public String getRedirect() {
		return(mstrRedirect);
	}
	
	@Override
	public HttpServletRequest getRequest() {
		return(mrequest);
	}
	
	@Override
	public abstract String getRequestCommand();
	
	public HttpServletResponse getResponse() {
		return(mresponse);
	}
	
	/**
	 * Describes the response using a fixed priority: application XML first, then JSON, then the
	 * object response. If none is set, the type is " - ? - " with empty text. The text is
	 * XML-escaped before it is put in the HTML table.
	 */
	public String getResponseLog() {
		StringBuffer str = new StringBuffer();
		String strResponseType = " - ? - ";
		String strResponseText = "";
		
		if (getAppResponse()!=null) {
			strResponseType = "Application Response XML";
			strResponseText = getAppResponse().getResponseXML();
		}
		else if (getJsonResponse()!=null) {
			strResponseType = "Json";
			strResponseText = getJsonResponse();
		}
		else if (getObjectResponse()!=null) {
			strResponseType = new StringBuilder("Java Object: ").append(getObjectResponse().getClass().getName()).toString();
			strResponseText = getObjectResponse().toString();
		}
		
		str.append("<table border=0>");
		
		str.append("<tr><td>Response type</td><td>").append(strResponseType).append("</td></tr>");
		str.append("<tr><td colspan=2>").append(StringUtil.xmlEscape(strResponseText)).append("</td></tr>");
		
		str.append("</table>");
		
		return(str.toString());
	}
	
	@Override
	public HttpSession getSession() {
		// getSession(true) creates a session when none exists, so getSessionValue and
		// setSessionValue always end up with a session.
		return(getRequest().getSession(true));
	}
	
	@Override
	public abstract String getSessionID();
	
	@Override
	public Object getSessionValue(String strKey) {
		return(getSession().getAttribute(strKey));
	}
	
	/**
	 * Synchronized so that concurrent callers share a single group. The group is given this
	 * request.
	 */
	@Override
	public synchronized HttpRequestThreadGroup getThreadGroup() {
		if (mthrgrp==null)
			mthrgrp = new HttpRequestThreadGroup(null, this);
		return(mthrgrp);
	}
	
	public int getThreadCount() {
		// Reads the field without locking and reports 0 when no group was ever created.
		return(mthrgrp==null ? 0 : mthrgrp.getThreadCount());
	}
	
	public String getThreadLog() {
		return(mthrgrp==null ? "" : CommonUtil.getThreadGroupLog(mthrgrp));
	}
	
	/**
	 * 
	 * Get the time when Java object was initialized in miliseconds since 1.1.1970
	 * @return
	 */
	@Override
	public long getTimeCreated() {
		return(mlTimeInit);
	}
	
	/**
	 * Get time stats
	 * @return
	 */
	public String getTimeLog() {
		// Times after the start are shown relative to getTimeCreated. A step that never happened
		// shows as a large negative number, because its timestamp is still 0.
		StringBuffer str = new StringBuffer();
		
		str.append("<table class=\"table table-condensed\"><tbody>");
		
		str.append("<tr><td>Start</td><th>").append(CommonUtil.getTime(new Date(getTimeCreated()), "yyyy-MM-dd HH:mm:ss")).append("</th></tr>");
		str.append("<tr><td>Parameter parsed</td><th>").append(getTimeParameterParsed()-getTimeCreated()).append(" ms").append("</th></tr>");
		str.append("<tr><td>Response sent</td><td>").append(getTimeResponseSent()-getTimeCreated()).append(" ms").append("</th></tr>");
		str.append("<tr><th>Total duration</th><th>").append(System.currentTimeMillis()-getTimeCreated()).append(" ms").append("</th></tr>");
		
		str.append("</tbody></table>");
		return(str.toString());
	}
	
	/**
	 * Get the time when parameter parsing was completed
	 * @return
	 */
	public long getTimeParameterParsed() {
		return(mlTimeParameterParsed);
	}
	
	/**
	 * Get the time when response was sent to the client
	 * @return
	 */
	public long getTimeResponseSent() {
		return(mlTimeResponseSent);
	}
	
	/**
	 * Get uploaded file
	 * @return
	 */
	public File getUploadedFile() {
		// Returns whichever entry the HashMap iterates first. With several files this order is not
		// defined; with none, it returns null.
		if (getUploadedFiles().size()>0)
			return(getUploadedFiles().values().iterator().next());
		else
			return(null);
	}
	
	@Override
	public File getUploadedFile(String strFileKey) {
		if (getUploadedFiles().containsKey(strFileKey))
			return(getUploadedFiles().get(strFileKey));
		else
			return(null);
	}
	
	@Override
	public Map<String, File> getUploadedFiles() {
		if (mmapUploadedFiles==null)
			mmapUploadedFiles = new HashMap<>();
		return(mmapUploadedFiles);
	}
	
	/**
	 * Get the upload folder
	 * @return
	 */
	public File getUploadFolder() {
		// Lazy. If an IOException occurs, it is logged and null is returned; the field stays null,
		// so the next call tries again.
		if (mfileUploadFolder==null) {
			try {
				mfileUploadFolder = initUploadFolder();
			} catch (IOException e) {
				log(Level.SEVERE, e, "Could not initiate upload folder");
			}
		}
		return(mfileUploadFolder);
	}
	
	/**
	 * Reads one serialized object from the uploaded file under strPartName. It returns null when
	 * there is no such file or when opening, reading or class resolution fails; each failure is
	 * logged.
	 */
	public Object getUploadedObjectFromFile(String strPartName) {
		File fileData = getUploadedFile(strPartName);
		ObjectInputStream input = null;
		Object obj = null;
		
		if (fileData!=null) {
			try {
				input = new ObjectInputStream(new FileInputStream(fileData));
				// Uses the standard ObjectInputFilter pattern syntax: classes under the listed
				// package prefixes are allowed, and the trailing !* rejects every other class
				// before it is created.
				input.setObjectInputFilter(ObjectInputFilter.Config.createFilter("se.obmevo.**;com.pelbera.**;java.**;!*"));
				obj = input.readObject();
			}
			catch (FileNotFoundException e) {
				log(Level.SEVERE, e, "Could not find file");
			} catch (IOException e) {
				log(Level.SEVERE, e, "Could not read file object");
			} catch (ClassNotFoundException e) {
				log(Level.SEVERE, e, "Could not read file object");
			}
			finally {
				if (input!=null) {
					try {
						input.close();
					}
					catch (Exception e) {
					}
				}
			}
		}
		
		return(obj);
	}
	
	/**
	 * Returns user agent header
	 * @return
	 */
	public String getUserAgent() {
		return(getHeader("user-agent", ""));
	}
	
	/**
	 * 
	 * Initiation of request and response
	 */
	protected void initRequestAndResponse() {
		// An unsupported encoding is ignored and the container default is kept.
		try {
			getRequest().setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}
		
		if (getResponse()!=null) {
			getResponse().setHeader("Pragma", "no-cache"); 
			getResponse().setHeader("Expires", "Tue, 01 Jan 1980 1:00:00 GMT");
	
			getResponse().setHeader("Cache-Control", "no-store, no-cache, must-revalidate"); 
			getResponse().addHeader("Cache-Control", "post-check=0, pre-check=0");
		}
	}
	
	/**
	 * Overridable; getUploadFolder calls this once and caches the result.
	 */
	protected File initUploadFolder() throws IOException {
		return(FileUtil.createTempFolder("HTTP-upload", ""));
	}
	
	protected boolean isParametersParsed() {
		if (mlTimeParameterParsed>0)
			return(true);
		else
			return(false);
	}
	
	/**
	 *  Load all the parameters from the request into the parameter Map
	 * @throws Exception 
	 */
	protected void loadRequest() throws Exception {
		String strFieldName = null;
		String strFieldValue = null;
		String strFileName = null;
		File fileUpload=null, fileTmp = null;
		StringBuffer strLog = new StringBuffer();
		DiskFileItemFactory factory = null;
		ServletFileUpload upload=null; 
		List<FileItem> items=null; 
		Iterator<FileItem> iter=null; 
		FileItem item=null; 
		int iPartIndex=0;
		boolean fSuccessParsing=false, fMultipart;
		
		// The multipart check decides which of the two branches below fills the parameters.
		fMultipart = ServletFileUpload.isMultipartContent(getRequest());

		// Large parts spool to disk in the upload folder. If that folder could not be created,
		// getUploadFolder returns null and the log notes it below.
		factory = new DiskFileItemFactory(); 
		factory.setRepository(getUploadFolder()); 
		
		// Create a new file upload handler 
		upload = new ServletFileUpload(factory); 

		try {
		// Parse the request 
			if (strLog!=null) {
				if (getUploadFolder()==null) {
					strLog.append("Calling type: ").append(fMultipart ? "multipart" : "not multipart");
					strLog.append("<br />No upload folder found!");
				}
				strLog.append("<table class=\"table table-sm table-striped\"><thead><tr><th>Parameter Key</th><th>Value</th><th>Decoded/Info</th></tr></thead><tbody>");
			}
			
			// Only the first value of each parameter is kept; any repeated values under the same
			// name are dropped.
			if (!fMultipart) { //Read parameters from GET and POST url if not a multi-part request
				Map<String, String[]> map = getRequest().getParameterMap();
				Iterator<String> iterP = map.keySet().iterator();
				while (iterP.hasNext()) {
					strFieldName = iterP.next();
					strFieldValue = (map.get(strFieldName))[0];
					if (strLog!=null) {
						strLog.append("<tr><td valign=\"top\">").append(StringUtil.htmlEscape(strFieldName));
						strLog.append("</td><td valign=\"top\">");
						strLog.append(StringUtil.htmlEscape(strFieldValue));
						strLog.append("</td>");
					}
					getParameters().put(strFieldName, strFieldValue);
				}
				map = null;
				iterP = null;
			}
			else {
				// iter is only set here, so the part loop below runs only for multipart requests.
				items = upload.parseRequest(getRequest());
				iter = items.iterator();
			}
			
			while (iter!=null && iter.hasNext()) { 
				// Counts every part, form fields included. Example: two text fields followed by a
				// file put that file in subfolder "3".
				iPartIndex++;
				item = iter.next(); 
					
				strFieldName = item.getFieldName();
				
				if (item.isFormField()) {
					strFieldValue = item.getString("UTF-8");
					if (strLog!=null) {
						strLog.append("<tr><td valign=\"top\">").append(StringUtil.htmlEscape(strFieldName));
						strLog.append("</td><td valign=\"top\">");
						// Fields whose name contains "b64" in any letter case are hidden in the
						// log only; the stored parameter keeps the full value.
						if (strFieldName.toLowerCase().indexOf("b64")==-1)
							strLog.append(StringUtil.htmlEscape(strFieldValue));
						else
							strLog.append("<i>Base64 encoded data</i>");
						strLog.append("</td><td valign=\"top\" style=\"color:#cdcdcd;\">");
						strLog.append("</td></tr>");
					}
					getParameters().put(strFieldName, strFieldValue);
				} 
				else {
					if (!item.isFormField()) {
						strFileName = item.getName();
						// File parts with a null or empty file name are skipped entirely: no file
						// is written and no entry is stored.
						if (strFileName!=null && strFileName.length()>=1) {
							if (strLog!=null) 
								strLog.append("<tr><td valign=\"top\"><nobr>[File] ").append(StringUtil.htmlEscape(String.valueOf(strFieldName))).append("</nobr></td><td valign=\"top\"><nobr>").append(StringUtil.htmlEscape(strFileName)).append("</nobr>");
							
							fileUpload = getUploadFolder();
							// A numbered subfolder for each part keeps equal file names from
							// different parts apart; the client's name is passed through
							// fileNameEscape before use.
							fileUpload = new File(fileUpload, new StringBuilder().append(iPartIndex).toString());
							fileUpload.mkdirs();
							fileUpload = new File(fileUpload, StringUtil.fileNameEscape(strFileName, false));
							
							if (strLog!=null) {
								strLog.append("<br />[Uploading to ").append(fileUpload.getPath()).append("]");
										
								if (!fileUpload.canWrite())
									strLog.append("<br />WARNING: Not allowed to write this file");
								
								strLog.append("</td>");
							}
							
							item.write(fileUpload); 
							
							if (strLog!=null) {
								strLog.append("<td valign=\"top\">");
								strLog.append("File part name: ").append(StringUtil.htmlEscape(strFieldName!=null && strFieldName.length()>=1 ? strFieldName : strFileName))
									.append("<br />Path: ").append(fileUpload.getPath())
									.append("<br />File size: ").append(fileUpload.length()).append(" bytes")
									.append("</td></tr>");
							}
							
							// The key is the field name, or the file name when the field name is
							// empty. A later part with the same key replaces the earlier file in
							// the map.
							setFile(strFieldName!=null && strFieldName.length()>=1 ? strFieldName : strFileName, fileUpload);
						} 
					} 
				}
			} 
			// Set only when every part was handled; the finally block uses it to pick the log
			// level.
			fSuccessParsing = true;
			
			// A parameter named "filemap_" plus a file key renames that file. Example: key doc
			// stored at 3/a.tmp with filemap_doc=report.pdf moves it to 3/report.pdf and remaps
			// doc. setFile only replaces the value of an existing key, which is not a structural
			// change, so iterating the key set can continue.
			Iterator<String> iterFileEntry = getUploadedFiles().keySet().iterator();
			String strTmp = null;
			while (iterFileEntry.hasNext()) {
				strTmp = iterFileEntry.next();
				fileUpload = getUploadedFile(strTmp);
				if (getParameters().containsKey(new StringBuilder("filemap_").append(strTmp).toString())) {
					strFileName = getParameters().get(new StringBuilder("filemap_").append(strTmp).toString());
					if (strLog!=null)
						strLog.append("File mapping for ").append(fileUpload.getName()).append(" ---> ").append(strFileName).append("<br />");
					
					//Only the plain file name is used, so the file stays in its upload folder
					fileTmp = new File(fileUpload.getParentFile(), new File(strFileName).getName());
					try {
						// The map is updated only when move reports success; otherwise the key
						// keeps pointing at the original file.
						if (FileUtil.move(fileUpload, fileTmp))
							setFile(strTmp, fileTmp);
					} catch (IOException e) {
						strLog.append("WARNING: Could not move file to ").append(fileTmp.getPath()).append(": ").append(e.getMessage());
					}
					
					// The filemap_ parameter is removed whether the move succeeded or not.
					getParameters().remove(new StringBuilder("filemap_").append(strTmp).toString());
				}
			}
			iterFileEntry = null;
			strTmp = null;
		} 
		finally {
			// The parse time is stamped even when parsing failed, so isParametersParsed then
			// returns true too.
			setParameterParsed();
			if (strLog!=null)
				strLog.append("</tbody></table>");
			if (!fSuccessParsing)
				log(Level.SEVERE, strLog==null ? "" : LogUtil.wrapCollapsible("HTTP Parameter Information", strLog.toString()), LogUtil.wrapCollapsible("HTTP Request Information", se.obmevo.www.AHttpRequest.getCallInformation(getRequest())));
			else
				log(Level.FINE, strLog==null ? "" : LogUtil.wrapCollapsible("HTTP Parameter Information", strLog.toString()), LogUtil.wrapCollapsible("HTTP Request Information", se.obmevo.www.AHttpRequest.getCallInformation(getRequest())));
				
		}
		
		strFieldName = null;
		strFieldValue = null;
		strFileName = null;
		fileUpload=null;
		fileTmp = null;
		strLog = null;
		factory = null;
		upload = null;
		items = null;
		iter = null;
		item = null;
	}
	
	/**
	 * Passes this as the decorator together with the lazily created logger.
	 */
	protected void log(Level level, Object ...rgMessage) {
		LogUtil.log(getLogger(), this, level, rgMessage);
	}
	
	@Override
	public void release() {
		log(Level.FINER, "Releasing Http request (async)");
		// Returns at once; cleanup and finalize happen later on the ReleaseThread.
		new ReleaseThread(this).start();
	}
	
	/**
	 * Send an application response message (XML) containing no response body.
	 * @param iResult		result code, for SUCCESS responses use 0
	 * @throws IOException 
	 */
	@Override
	public void responseAppXML(int iResult) throws IOException {
		// Sends an empty body, so the envelope holds only the header and an empty notification
		// list.
		responseAppXML(iResult, "");
	}
	
	/**
	 * Send an application response message (XML) <br>
	 * <br>
	 * If iResult contains "0" the status will be <u>OK</u> and if it contains a different number, a error status code with message will be sent.
	 * @param iResult		error code
	 * @param strBodyXML	an application response XML
	 * @throws IOException 
	 */
	@Override
	public void responseAppXML(int iResult, String strBodyXML) throws IOException {
		responseAppXML(createAppXMLResponse(iResult, strBodyXML==null ? "" : strBodyXML));
	}
	
	/**
	 * Send an application response message (XML) <br>
	 * <br>
	 * If iResult contains "0" the status will be <u>OK</u> and if it contains a different number, a error status code with message will be sent.
	 * @param iResult		error code
	 * @param strBodyXML	an application response XML
	 * @param rgNotification	a array of one or more HttpNotification objects to include in the response
	 * @throws IOException 
	 */
	@Override
	public void responseAppXML(int iResult, String strBodyXML, HttpNotification ...rgNotification) throws IOException {
		responseAppXML(createAppXMLResponse(iResult, strBodyXML==null ? "" : strBodyXML, rgNotification));
	}
	
	/**
	 * The response is stored before it is written, so getResponseLog can describe it, and the send
	 * time is stamped before writing.
	 */
	private void responseAppXML(AppServerResponse response) throws IOException {
		mresponseApp = response;
		
		setResponseSent();
		
		writeAppResponse();
	}
	
	/**
	 * 
	 * @param strURL
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	public void responseForward(String strURL) throws ServletException, IOException {
		//Forwarding the user
		mstrForward = strURL;
		
		// The send time is stamped before forwarding, so the time the forward takes is not counted
		// in it.
		setResponseSent();
		getRequest().getRequestDispatcher(strURL).forward(getRequest(), getResponse());
	}
	
	@Override
	public void responseJson(String strJson) throws IOException {
		mstrJson = strJson;
		
		setResponseSent();
		writeJsonResponse();
	}
	
	@Override
	public void responseObject(Object obj) throws IOException {
		mobjResponse = obj;
		
		setResponseSent();
		writeObjectResponse(obj);
	}
	
	/**
	 * 
	 * @param strURL
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	public void responseRedirect(String strURL) throws ServletException, IOException {
		//Redirecting the user
		mstrRedirect = strURL;
		
		// Stamped before sendRedirect, in the same way as responseForward.
		setResponseSent();
		getResponse().sendRedirect(strURL);
	}
	
	public void setFile(String strFileKey, File file) {
		// Replaces any file already stored under the same key.
		getUploadedFiles().put(strFileKey, file);
	}
	
	public void setLocale(String strLocale) {
		mstrLocale = strLocale;
	}
	
	protected void setParameterParsed() {
		mlTimeParameterParsed = System.currentTimeMillis();
	}
	
	protected void setResponseSent() {
		mlTimeResponseSent = System.currentTimeMillis();
	}
	
	@Override
	public void setSessionValue(String strKey, Object objValue) {
		// A null value removes the attribute instead of storing null.
		if (objValue==null)
			getSession().removeAttribute(strKey);
		else
			getSession().setAttribute(strKey, objValue);
	}
	
	@Override 
	public String toString() {
		// The subclass's request command is used as the text form, for example in log output.
		return(getRequestCommand());
	}
	
	private void writeAppResponse() throws IOException {
		// Headers are set before any body bytes are written, since they cannot be changed once the
		// response is committed.
		getResponse().setHeader("AppResponse", "true");
		getResponse().setHeader("AppResponseXML", "true");

		writeStringResponse(getAppResponse().toString(), "text/html;charset=UTF-8");
	}
	
	private void writeJsonResponse() throws IOException {
		writeStringResponse(getJsonResponse(), "application/json;charset=UTF-8");
	}
	
	/**
	 * Sends obj with Java serialization. Any failure is logged and rethrown as an IOException with
	 * the cause attached; the stream is closed in finally, which also closes the servlet output
	 * stream.
	 */
	protected void writeObjectResponse(Object obj) throws IOException {
		ObjectOutputStream output = null;
		
		try {
			getResponse().setContentType("application/x-java-serialized-object");
			output = new ObjectOutputStream(getResponse().getOutputStream());
			output.writeObject(obj);
			output.flush();
		}
		catch (Exception e) {
			log(Level.SEVERE, e, "Could not send response");
			throw new IOException("Error sending response to client", e);
		}
		finally {
			try {
				output.close();
			}
			catch (Exception e) {
			}
		}
		output = null;
	}
	
	protected void writeStreamedFile(File file)  throws IOException {
		// The download name defaults to the file's own name.
		writeStreamedFile(file, file.getName());
	}
	
	/**
	 * Writes given file as a stream to the response
	 * @throws IOException 
	 */
	protected void writeStreamedFile(File file, String strName) throws IOException {
		BufferedInputStream input;
		String strSuffix;
		
		if (file==null)
			throw new FileNotFoundException("No file found");
		// A missing or zero-length file throws FileNotFoundException with its path. The suffix
		// keeps the dot: "report.pdf" gives ".pdf", and a name with no dot gives "". The long
		// length is cast to int, and Content-Length is set only when that int is positive.
		if (file!=null && file.exists() && file.length()>0) {
			input = new BufferedInputStream(new FileInputStream(file));
			strSuffix = file.getName().lastIndexOf(".")==-1 ? "" : file.getName().substring(file.getName().lastIndexOf("."));
			if (input!=null) {
				try {
					getResponse().setHeader("fileSize", new StringBuilder().append(file.length()).toString());
					writeStreamResponse(strName!=null && strName.length()>=1 ? strName : file.getName(), strSuffix, (int)file.length(), input);
				}
				finally {
					try {
						input.close();
					}
					catch (Exception e) {
					}
				}
			}
			input = null;
			strSuffix = null;
		}
		else
			throw new FileNotFoundException(file.getPath());
	}
	
	/**
	 * Streams a byte input for a given file name and type
	 * @param strFileName
	 * @param strFileExtension
	 * @param iLength
	 * @param input
	 * @throws IOException 
	 */
	protected void writeStreamResponse(String strFileName, String strFileExtension, int iLength, BufferedInputStream input)  throws IOException {
		BufferedOutputStream output = null;
		String strMime=strFileExtension==null ? null : HttpUtil.getMimeType(strFileExtension);
		byte rgb[] = new byte[800*1024];
		int iRead;
		
		mobjResponse = new StringBuilder("{Stream} ") 
								.append(strFileName==null ? "" : new StringBuilder("File name ").append(strFileName).append(", ").toString())
								.append(iLength>0 ? new StringBuilder("length: ").append(iLength).append(" bytes").toString() : "")
								.toString();
		try {
			if (strMime!=null)
				getResponse().setContentType(strMime);
			
			if (strFileName!=null)
				getResponse().setHeader("Content-Disposition", new StringBuilder().append("inline; filename=\"").append(strFileName).append("\"").toString());
			
			if (iLength>0)
				getResponse().setContentLength(iLength);
			
			output = new BufferedOutputStream(getResponse().getOutputStream());
			
			while ((iRead = input.read(rgb)) != -1) {
				output.write(rgb, 0, iRead);
				output.flush();
			} 
			
			getResponse().getOutputStream().flush();
		}
		catch (Exception e) {
			throw new IOException("Error sending stream to client", e);
		}
		finally {
			try {
				output.flush();
				output.close();
			}
			catch (Exception e) {
			}
		}
		
		// Reached only when no exception was thrown, so a failed stream leaves the previous send
		// time unchanged.
		setResponseSent();
		
		output = null;
		strMime = null;
		rgb = null;
	}
	
	/**
	 * Writes given string to response stream with given content type. Content type can be NULL, it defaults to html.
	 * @param strText
	 * @param strContentType
	 * @throws IOException 
	 */
	protected void writeStringResponse(String strText, String strContentType) throws IOException {
		OutputStreamWriter output = null;
		
		try {
			// A null content type defaults to HTML in UTF-8. The writer encodes in UTF-8 to match
			// the charset in the default and in the JSON and XML types used by the callers.
			getResponse().setContentType(strContentType==null ? "text/html;charset=UTF-8" : strContentType);
			
			output = new OutputStreamWriter(getResponse().getOutputStream(), "UTF-8");
			output.write(strText, 0, strText.length());
		}
		catch (Exception e) {
			throw new IOException(new StringBuilder("Error sending response to client (").append(e.getMessage()).append(")").toString(), e);
		}
		finally {
			try {
				output.flush();
			}
			catch (Exception e) {
			}
		}
		
		output = null;
	}
	
	/**
	 * 
	 * @param strText
	 * @throws IOException 
	 */
	protected void writeStringResponseXML(String strText) throws IOException {
		// Sent with the text/plain content type.
		writeStringResponse(strText, "text/plain");
	}
	
	/**
	 * Thread that waits until all threads of the request have ended and then finalizes the request
	 */
	public class ReleaseThread extends Thread {
		private final AHttpRequest mreq;
		
		public ReleaseThread(AHttpRequest req) {
			super("HTTP Request finalizer");
			setDaemon(true);
			setPriority(MIN_PRIORITY);
			mreq = req;
		}
		
		public AHttpRequest getRequest() {
			return(mreq);
		}
		
		@Override
		public void run() {
			// Polls every 100 ms and logs the remaining threads about every 5 s. lPrintAgain drops
			// by 100 per sleep: after 50 sleeps it is 0, not yet below 0, so the 51st sleep (5100
			// ms) logs and resets it to 5000.
			int iSleep = 100;
			long lPrintAgainTime = 5000L;
			long lPrintAgain = lPrintAgainTime;
			
			try {
				if (getRequest().getThreadCount()>1) {
					log(Level.FINER, "Waiting for all threads to end in this call<br />", getRequest().getThreadLog());
					
					try {
						// Waits while the group reports more than one thread.
						while (getRequest().getThreadCount()>1) { //Checking all threads, except the current one
							sleep(iSleep);
							lPrintAgain-=iSleep;
							if (lPrintAgain<0) {
								log(Level.FINER, "Waiting for all threads to end in this call<br />", getRequest().getThreadLog());
								lPrintAgain = lPrintAgainTime;
							}
						}
					}
					catch (Exception e) {
						log(Level.SEVERE, "Waiting for all threads to end received an error", e);
					}
				}
				else
					log(Level.FINER, "Call ended with no waiting threads");
			}
			catch (Exception e) {
				log(Level.SEVERE, "Release error", e);
			}
			finally {
				try {
					// Runs in finally, so the request is finalized even if waiting failed. These
					// log calls use the enclosing AHttpRequest's log, which is the same object
					// release passed in as req.
					getRequest().finalize();
				} catch (Throwable e) {
					log(Level.SEVERE, "Could not finalize request", e);
				}
			}
		}
	}
	
}
