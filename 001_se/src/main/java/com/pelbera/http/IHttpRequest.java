/*
 * Declares what a handler can use for one HTTP request: the servlet request, its session, logger,
 * thread group, creation time, parameters and uploaded files. It also declares the ways to send
 * the response: XML with a status, JSON, an object, a forward or a redirect.
 */
package com.pelbera.http;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public interface IHttpRequest {
	
	HttpServletRequest getRequest();
	String getRequestCommand();
	ThreadGroup getThreadGroup();
	HttpSession getSession();
	String getSessionID();
	long getTimeCreated();
	Logger getLogger();
	Map<String, String> getParameters();
	Map<String, File> getUploadedFiles();
	File getUploadedFile(String strName);
	String getParameter(String strName, String strDefault);
	Object getSessionValue(String strName);
	void setSessionValue(String strName, Object objValue);
	
	void responseAppXML(int iStatus) throws IOException;
	void responseAppXML(int iStatus, String strXML) throws IOException;
	/**
	 * Varargs overload, so zero or more HttpNotification values may follow the XML body.
	 */
	void responseAppXML(int iStatus, String strXML, HttpNotification... arrNotifications) throws IOException;
	void responseForward(String strUrl) throws ServletException, IOException;
	void responseRedirect(String strUrl) throws ServletException, IOException;
	void responseJson(String strJsonString) throws IOException;
	void responseObject(Object obj) throws IOException;
	void release();

}
