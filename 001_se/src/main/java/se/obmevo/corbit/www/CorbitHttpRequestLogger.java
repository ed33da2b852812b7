package se.obmevo.corbit.www;

import java.util.Date;
import java.util.logging.Level;

import se.obmevo.LogListener;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.core.LUtil;
import se.obmevo.www.AHttpRequest;

/**
 * The Corbit log used during request handling.
 */
public class CorbitHttpRequestLogger 
implements LogListener
{

	/**
	 * Instantiates a new corbit http request logger.
	 *
	 * @param objRequest the objRequest
	 */
	public CorbitHttpRequestLogger(AHttpRequest objRequest)
	{
		super();
		// The log ID and file name are both taken from this request when needed.
		mreq = objRequest;
	}
	
	/**
	 * The log file will be closed.
	 */
	public void close()
	{
		// Closes the logger keyed by the request's normal log ID.
		CorbitServer.getLogManager().closeLogger(getLogID());
	}
	
	/**
	 * Gets the log file name.
	 *
	 * @return the log file name
	 */
	private String getLogFileName()
	{
		if(mstrLogFileName == null)
			mstrLogFileName = LUtil.getTime(new Date(getRequest().getTimeStart()), "HH.mm.ss (SSS) ") + getRequest().getRequestCommand();
		return mstrLogFileName;
	}

	/**
	 * Gets the log id.
	 *
	 * @return the log id
	 */
	private String getLogID()
	{
		return getRequest().getLogID();
	}
	
	/**
	 * Gets the objRequest.
	 *
	 * @return the objRequest
	 */
	private AHttpRequest getRequest()
	{
		return mreq;
	}
	
	/**
	 * Checks if the level is logged.
	 *
	 * @param objLevel the objLevel
	 * @return true, if is objLevel level active
	 */
	public boolean isLogging(Level objLevel)
	{
		return LUtil.isLogging(objLevel);
	}

	/** 
	 * Logs the message without error object
	 *
	 * @param objLevel the objLevel
	 * @param strMessage the message
	 * @see se.obmevo.LogListener#log(Level, String)
	 */
	public void log(Level objLevel, String strMessage)
	{
		log(objLevel, strMessage, null);
	}
	
	/**
	 * Logs the message with an Throwable object.
	 *
	 * @param objLevel the objLevel
	 * @param strMessage the message
	 * @param objError the error
	 * @see se.obmevo.LogListener#log(Level, String, Throwable)
	 */
	public void log(Level objLevel, String strMessage, Throwable objError)
	{
		// Written under "www/calls" and keyed by the request's log ID, not the error log ID.
		CorbitServer.getLogManager().log(getLogID(), "www/calls", getLogFileName(), objLevel, strMessage, objError);
	}

	/** The objRequest using this class as log listener. */
	private AHttpRequest   mreq;
	/** The logger file to use in the objRequest specific log. */
	private String              mstrLogFileName;
	
}
