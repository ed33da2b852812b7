/*
 * Abstracts one servlet request: its parameters, session and session values, uploaded files,
 * logger, thread group and creation time. It also covers the ways to answer: application XML with
 * a code, an optional body element and notifications, JSON, an object, a forward or a redirect.
 * Upload threads read getUploadedFiles and getLogger, and the upload manager keys its queue by
 * getSessionID. HttpRequestThreadGroup takes its logger from here.
 */
package com.pelbera.http;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

public interface IHttpRequest {
    
    public Logger getLogger();
    
	public String getParameter(String strParam, String strDefault);
	public Map<String, String> getParameters();
	
	public HttpServletRequest getRequest();
	public String getRequestCommand();
	
	public HttpSession getSession();
	public String getSessionID();
	public Object getSessionValue(String strKey);
	
	public ThreadGroup getThreadGroup();
	public long getTimeCreated();
    
    public File getUploadedFile(String strFileKey);
    public Map<String, File> getUploadedFiles();
    
	public void release();
    
    public void responseAppXML(int iCode)
    throws IOException;
	public void responseAppXML(int iCode, Element elBodyCmd)
    throws IOException;
	public void responseAppXML(int iCode, Element elBodyCmd, HttpNotification... rgNotification)
    throws IOException;
	public void responseForward(String strUrl)
    throws ServletException, IOException;
	public void responseJson(String strJson)
    throws IOException;
	public void responseObject(Object objResponse)
    throws IOException;
	public void responseRedirect(String strUrl)
    throws ServletException, IOException;
	
	public void setSessionValue(String strKey, Object objValue);
}
