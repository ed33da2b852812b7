/*
 * Routes POST calls to request-handler objects by command name, and builds localized error
 * notifications from resource bundles. init loads a default text bundle plus one bundle per entry
 * in WEB-INF/locale into a static map shared by every instance. getText reads patterns from that
 * map and caches MessageFormat objects by locale and key. doPost waits up to about ten seconds for
 * the core server to report running, then dispatches through handleCall and releases the request
 * wrapper. Log calls go to the CorbitWebServer given at construction.
 */
package se.obmevo.corbit.www;

import com.pelbera.http.HttpErrorNotification;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.servlets.DefaultServlet;

import se.obmevo.LogListener;
import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.service.CorbitWebServer;
import se.obmevo.corbit.service.util.CorbitServerUtil;
import se.obmevo.corbit.www.requesthandler.APIDeleteCustomizedIPTC;
import se.obmevo.corbit.www.requesthandler.APIDeleteCustomizedXMP;
import se.obmevo.corbit.www.requesthandler.APIDeleteSMTP;
import se.obmevo.corbit.www.requesthandler.APIDeleteSystemBucket;
import se.obmevo.corbit.www.requesthandler.APIDeleteUser;
import se.obmevo.corbit.www.requesthandler.APIDeleteWorkflow;
import se.obmevo.corbit.www.requesthandler.APIDeleteWorkflowComponent;
import se.obmevo.corbit.www.requesthandler.APIGetServerInfo;
import se.obmevo.corbit.www.requesthandler.APIGetSystemSetup;
import se.obmevo.corbit.www.requesthandler.APILogin;
import se.obmevo.corbit.www.requesthandler.APISaveCustomizedIPTC;
import se.obmevo.corbit.www.requesthandler.APISaveCustomizedXMP;
import se.obmevo.corbit.www.requesthandler.APISaveIntegrationToolSetup;
import se.obmevo.corbit.www.requesthandler.APISaveSMTP;
import se.obmevo.corbit.www.requesthandler.APISaveSystemBucket;
import se.obmevo.corbit.www.requesthandler.APISaveUser;
import se.obmevo.corbit.www.requesthandler.APISaveWorkflow;
import se.obmevo.corbit.www.requesthandler.APISaveWorkflowComponent;
import se.obmevo.corbit.www.requesthandler.APISetWorkflowRunningState;
import se.obmevo.corbit.www.requesthandler.APIUpdateLicense;
import se.obmevo.corbit.www.requesthandler.SendTestEmail;
import se.obmevo.core.LResourceBundle;
import se.obmevo.core.LUtil;

public class CorbitServlet extends DefaultServlet implements LogListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * The web server passed here receives every log call and decides which levels are enabled, so
	 * it must be set before any logging happens.
	 */
	public CorbitServlet(CorbitWebServer serverAdmin)
	{
		super();
		
		mserver = serverAdmin;
	}
	
	/**
	 * Same as the six-argument overload with no notification ID.
	 */
	public static HttpErrorNotification createResponseError(String strLocale, String strTitleKey, Object[] rgobjTitleParam, String strTextKey, Object[] rgobjTextParam)
	{
		return(createResponseError(strLocale, strTitleKey, rgobjTitleParam, strTextKey, rgobjTextParam, null));
	}

	/**
	 * Title and text are both resolved through getText in the same locale; the notificationKeyID
	 * property is set only for a non-empty ID, so null and "" behave alike.
	 */
	public static HttpErrorNotification createResponseError(String strLocale, String strTitleKey, Object[] rgobjTitleParam, String strTextKey, Object[] rgobjTextParam, String strNotificationID)
	{
		HttpErrorNotification	error;
		
		error = new HttpErrorNotification(CorbitServlet.getText(strLocale, strTitleKey, rgobjTitleParam), getText(strLocale, strTextKey, rgobjTextParam));
		if (strNotificationID != null && strNotificationID.length() > 0)
			error.setProperty("notificationKeyID", strNotificationID);
		return(error);
	}
	
	public static HttpErrorNotification createResponseUnknownError(String strLocale, Throwable e)
	{
		// The text parameter array always has one element; a null throwable contributes an empty
		// string instead of a message.
		return(createResponseError(strLocale, "unknownErrorTitle", null, "unknownErrorText", new Object[] {e == null ? "" : e.getMessage()}));
	}

	public void destroy()
	{
		if (isLogging(Level.INFO))
			log(Level.INFO, "Destroying servlet, closing down");
		super.destroy();
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		CorbitHttpRequest							request;
		
		request = null;
		try
		{
			request = new CorbitHttpRequest(req, res);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		System.err.println("Get request to web service");
		
		if (request.isLogging(Level.INFO))
			request.log(Level.INFO, "Get request is not handled");
		request.release();
		// After logging and releasing the wrapper, the GET is served by the inherited Tomcat
		// DefaultServlet.
		super.doGet(req,res);
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException
	{
		CorbitHttpRequest							request;
		long										lTimeToWaitForServer;
		long										lSleep;
		
		// Waits in 20 ms steps while the budget stays at or above zero: after 500 sleeps the
		// budget is exactly 0, so a 501st sleep runs before it drops to -20 and the loop ends,
		// about 10.02 seconds in all.
		lTimeToWaitForServer = 10000l;
		lSleep = 20l;
		
		request = null;
		try
		{
			request = new CorbitHttpRequest(req, res);
			if (!CorbitServerUtil.getServer().isRunning())
			{
				if (request.isLogging(Level.INFO))
					request.log(Level.INFO, "Corbit core server is not yet up and running... waiting for server to start...");
				
				do
				{
					if (CorbitServerUtil.getServer().isRunning())
					{
						break;
					}
				
					/* Allow server time to start */
					try{Thread.sleep(lSleep);}catch(InterruptedException e){}
					lTimeToWaitForServer -= lSleep;
				} while(lTimeToWaitForServer >= 0);
			}
			
			// Reached whether or not the server came up; the wait only delays the dispatch.
			handleCall(request);
		} catch (Exception e)
		{
			// Any exception, including one from building the wrapper, is logged to both LUtil and
			// the system log; no response is written here.
			LUtil.log(Level.SEVERE, "Could not handle Corbit request", e);
			CorbitServer.systemLog("Could not handle request", e);
		}
		finally
		{
			// Null when the wrapper constructor threw, so release runs only on a wrapper that was
			// built.
			if (request != null)
				request.release();
		}
		request = null;
	}

	public static ResourceBundle getLocaleResource(String strLocale)
	{
		// A null or unknown locale falls back to the "" entry, which init fills with the default
		// CorbitHttpServerText bundle.
		return((strLocale != null && mhsLocale.containsKey(strLocale)) ? mhsLocale.get(strLocale) : mhsLocale.get(""));
	}
	
	private static MessageFormat getMessageFormat(String strLocale, String strTextKey)
	{
		MessageFormat		format;
		ResourceBundle		resource;
		
		// The cache key is locale and key joined with no separator, e.g. "sv" and
		// "unknownErrorTitle" give "svunknownErrorTitle"; a null locale joins as "null".
		format = mhsLocaleMessage.get(strLocale + strTextKey);
		resource = null;
		if (format == null)
		{
			resource = getLocaleResource(strLocale);
			// With no bundle an empty pattern is cached; ResourceBundle.getString throws
			// MissingResourceException for an absent key, and then nothing is cached.
			format = new MessageFormat(resource == null ? "" : resource.getString(strTextKey));
			mhsLocaleMessage.put(strLocale + strTextKey, format);
		}
		resource = null;
		return(format);
	}
	
	public static String getText(String strLocale, String strTextKey, Object[] rgobjTextParam)
	{
		MessageFormat								format;
		String										strResult;
		
		// A null or empty key returns "" without touching any bundle, so a title or text can be
		// left out.
		if (strTextKey == null || strTextKey.length() < 1)
			return("");
		
		format = null;
		strResult = null;
		format = getMessageFormat(strLocale, strTextKey);
		strResult = format.format(rgobjTextParam);
		strLocale = null;
		format = null; 
		return(strResult);
	}

	/**
	 * Matching is exact and case-sensitive, and a new handler object is created for each call, so
	 * no handler state carries over between requests.
	 */
	public void handleCall(CorbitHttpRequest request)
	{
		String 									strRequestKey;
		
		strRequestKey = null;
		
		try
		{
			strRequestKey = request.getRequestCommand();
				
			if ("api-deleteIPTC".equals(strRequestKey))
				new APIDeleteCustomizedIPTC().execute(request);
			else if ("api-deleteXMP".equals(strRequestKey))
				new APIDeleteCustomizedXMP().execute(request);
			else if ("api-deleteSMTP".equals(strRequestKey))
				new APIDeleteSMTP().execute(request);
			else if ("api-deleteSystemBucket".equals(strRequestKey))
				new APIDeleteSystemBucket().execute(request);
			else if ("api-deleteUser".equals(strRequestKey))
				new APIDeleteUser().execute(request);
			else if ("api-deleteWorkflow".equals(strRequestKey))
				new APIDeleteWorkflow().execute(request);
			else if ("api-deleteWorkflowComponent".equals(strRequestKey))
				new APIDeleteWorkflowComponent().execute(request);
			else if ("api-getServerInfo".equals(strRequestKey))
				new APIGetServerInfo().execute(request);
			else if ("api-getSystemSetup".equals(strRequestKey))
				new APIGetSystemSetup().execute(request);
			else if ("api-login".equals(strRequestKey))
				new APILogin().execute(request);
			else if ("api-saveIPTC".equals(strRequestKey))
				new APISaveCustomizedIPTC().execute(request);
			else if ("api-saveXMP".equals(strRequestKey))
				new APISaveCustomizedXMP().execute(request);
			else if ("api-saveIntegrationToolSetup".equals(strRequestKey))
				new APISaveIntegrationToolSetup().execute(request);
			else if ("api-saveSMTP".equals(strRequestKey))
				new APISaveSMTP().execute(request);
			else if ("api-saveSystemBucket".equals(strRequestKey))
				new APISaveSystemBucket().execute(request);
			else if ("api-saveUser".equals(strRequestKey))
				new APISaveUser().execute(request);
			else if ("api-saveWorkflow".equals(strRequestKey))
				new APISaveWorkflow().execute(request);
			else if ("api-saveWorkflowComponent".equals(strRequestKey))
				new APISaveWorkflowComponent().execute(request);
			else if ("api-setWorkflowRunningState".equals(strRequestKey))
				new APISetWorkflowRunningState().execute(request);
			else if ("sendTestEmail".equals(strRequestKey))
				new SendTestEmail().execute(request);
			else if ("api-updateLicense".equals(strRequestKey))
				new APIUpdateLicense().execute(request);
			
			else if (isLogging(Level.WARNING))
			{
				log(Level.WARNING, "Request <b>" + strRequestKey + "</b> is not recognized by this server, ignoring the call");
				request.log(Level.WARNING, "Request <b>" + strRequestKey + "</b> is not recognized by this server, ignoring the call");
			}
		}
		catch(Throwable e)
		{
			if (isLogging(Level.SEVERE))
			{
				log(Level.SEVERE, "Unknown error handling the request <b>" + strRequestKey + "</b>", e);
				request.log(Level.SEVERE, "Unknown error handling the request <b>" + strRequestKey + "</b>", e);
			}
		
			try
			{
				// The empty string is passed as the second argument to responseAppXML.
				request.responseAppXML(FileTrainResponseCode.UNKNOWN_ERROR.getCode(), "", createResponseUnknownError(request.getLocale(), e));
			}
			catch(IOException io)
			{
				if (isLogging(Level.WARNING))
					log(Level.WARNING, "Could not return server error", e);
			}
		}
		strRequestKey = null; 
	}
	
	public void init(ServletConfig config) throws ServletException
	{
		// Must run first so that getServletContext is available below.
		super.init(config);
		
		ResourceBundle								resourceDefault, resourceTmp;
		File										fileLocaleFolder, fileLocale;
		String[]									rgstr;
		String										strRoot;
		int											iM;
		
		strRoot = getServletContext().getRealPath("/");
		resourceDefault = new CorbitHttpServerText();
		resourceTmp = null;
		fileLocaleFolder = null;
		fileLocale = null;
		rgstr = null;
		if (isLogging(Level.INFO))
			log(Level.INFO, "Initialising web server with root folder <b>" + strRoot + "</b>");
		
		// Clearing and re-adding the "" entry lets a repeated init rebuild the locale table while
		// keeping the fallback that getLocaleResource relies on.
		mhsLocale.clear();
		mhsLocale.put("", resourceDefault);
		
		fileLocaleFolder = new File(strRoot, "WEB-INF/locale");
		// File.list returns null when the path is not a directory or cannot be read, which leaves
		// zero locales loaded beyond the default.
		rgstr = fileLocaleFolder == null ? null : fileLocaleFolder.list();
		iM = rgstr == null ? 0 : rgstr.length;
		for(int i=0; i < iM; i++)
		{
			try
			{
				fileLocale = new File(fileLocaleFolder, rgstr[i]);
				
				// Hidden entries are skipped.
				if (LUtil.isHidden(fileLocale))
						continue;
				
				if (LUtil.isLogging(Level.INFO))
					LUtil.log(Level.INFO, "Loading locale resource " + fileLocale.getPath());
				// The entry name is used as the map key exactly as listed, so a file named "sv"
				// serves requests whose locale string is "sv".
				resourceTmp = new LResourceBundle(fileLocale, resourceDefault);
				if (LUtil.isLogging(Level.INFO))
					LUtil.log(Level.INFO, "Adding locale resource " + rgstr[i]);
				mhsLocale.put(rgstr[i], resourceTmp);
			}
			catch(Exception e)
			{
				if (LUtil.isLogging(Level.SEVERE))
					LUtil.log(Level.SEVERE, "Could not load locale resource", e);
			}
		}
		strRoot = null;
		resourceDefault = null;
		resourceTmp = null;
		fileLocaleFolder = null;
		fileLocale = null;
		rgstr = null;
	}
	
	/**
	 * Both the level check and the logging go through the server passed at construction.
	 */
	public boolean isLogging(Level level)
	{
		return(mserver.isLogging(level));
	}

	public void log(Level level, String strMessage)
	{
		log(level, strMessage, null);
	}

	public void log(Level level, String strMessage, Throwable t)
	{
		mserver.log(level, strMessage, t);
	}
	
	/**
	 * Static, so every servlet instance shares one locale table; Hashtable synchronizes each
	 * single get or put.
	 */
	private static Map<String, ResourceBundle>				mhsLocale = new Hashtable<String, ResourceBundle>();
	/**
	 * Filled lazily by getMessageFormat; this class only adds entries and never removes them.
	 */
	private static Map<String, MessageFormat>				mhsLocaleMessage = new Hashtable<String, MessageFormat>();

	private CorbitWebServer									mserver;
}
