package se.obmevo.corbit.www;

import com.pelbera.http.AHttpRequest;
import com.pelbera.http.HttpErrorNotification;
import com.pelbera.http.SessionUtil;
import com.pelbera.util.CommonUtil;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.obmevo.LogListener;
import se.obmevo.corbit.common.CorbitUserModel;
import se.obmevo.corbit.common.CorbitUserRole;
import se.obmevo.corbit.common.FileTrainResponseCode;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.CorbitServerException;

/**
 * The main handling of HTTP communication.
 */
public class CorbitHttpRequest extends AHttpRequest implements LogListener
{
	/**
	 * The default serial number. 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The request key. 
	 */
	public static final String KEY_REQUEST = "r";
	/**
	 * The session ID key. 
	 */
	public static final String KEY_SESSION_ID = "sid";
	/**
	 * The user login key. 
	 */
	public static final String KEY_USER_LOGIN = "u";
	/**
	 * The user password key. 
	 */
	public static final String KEY_USER_PASSWORD = "p";
	/**
	 * The user encoded password. 
	 */
	public static final String KEY_ENCODED_USER_PASSWORD = "ep";
	
	/**
	 * Instantiates a new corbit http request.
	 *
	 * @param objRequest the objRequest
	 * @param objResponse the objResponse
	 * @throws Exception if error
	 */
	public CorbitHttpRequest(HttpServletRequest objRequest, HttpServletResponse objResponse)
    throws Exception
	{
		super(objRequest, objResponse);
		String                  strUser, strPassword, strEncodedPassword, strSessionID;
		CorbitUserModel  objUser;
		
		// The header goes on every response, including ones that later fail validation, so a
		// client can tell the reply came from the Corbit server.
		getResponse().setHeader(RESPONSE_TAG_NAME, "true");
		// For a session-starting command this call creates the session, so it exists before a user
		// is stored in it below.
		strSessionID = getSessionID();
		if(strSessionID != null)
			getResponse().setHeader("suid", getSessionID());
		// Credentials are read only when the session holds no user yet; a user already in the
		// session is kept as is.
		if(getUser() == null)
		{
			strUser = getParameter(KEY_USER_LOGIN, null);
			strPassword = getParameter(KEY_USER_PASSWORD, null);
			// The plain password wins; the encoded one is decoded only when "p" is absent.
			strEncodedPassword = getParameter(KEY_ENCODED_USER_PASSWORD, null);

			// Note: If empty user name it is never ok
			objUser = (strUser != null && strUser.length() > 0) ? CorbitServer.getUserManager().getUser(strUser, (strPassword == null) ? StringUtil.decodePassword(strEncodedPassword) : strPassword) : null;
			// if initial admin user login then assign a full access user to this request
			if (CorbitServer.getPrefManager().getInitialAdminLogin().equals(strUser) && !strUser.isEmpty() && CorbitServer.getPrefManager().getInitialAdminPassword().equals((strPassword == null) ? StringUtil.decodePassword(strEncodedPassword) : strPassword))
			{
				// Reached only when the login equals the configured initial admin login, is not
				// empty, and the password (plain, else decoded) matches. This replaces any user
				// the user manager returned.
				objUser = new CorbitUserModel();
				objUser.setRole(CorbitUserRole.ADMIN);
				objUser.setName("Initial Admin");
				objUser.setVCID("Initial Admin");
			}

			// If call is local and user not supplied (user == null) the call is OK
			if (objUser == null && isLocalCall())
			{
				// Used only when no user was resolved and the remote address is loopback or
				// any-local. The user is then stored in the session like a real login.
				objUser = new CorbitUserModel();
				objUser.setRole(CorbitUserRole.ADMIN);
				objUser.setName("Local Admin");
				objUser.setVCID("Local Admin");
			}
			
			// A null user is not stored, so a failed login leaves the session unchanged.
			if(objUser != null)
				setUser(objUser);
			strUser = null; strPassword = null; objUser = null;
		}
		
		try
		{
			checkRequestValid();
		}
		catch(CorbitServerException objEx)
		{
			HttpErrorNotification objN;
			
			objN = new HttpErrorNotification(objEx.getTitle(), objEx.getMessage());
			for(String strPropKey : objEx.getProperties().keySet())
				objN.setProperty(strPropKey, objEx.getProperty(strPropKey));
			// The error reply is written before rethrowing, so the client gets an XML error and
			// the constructor still fails. The code is UNKNOWN_ERROR whatever the cause.
			this.responseAppXML(FileTrainResponseCode.UNKNOWN_ERROR.getCode(), "", objN);
			throw objEx;
		}
	}
	
	/**
	 * Checks if is request valid. Checks if user ok or 
	 * if the requested actions is valid without a logged in user.
	 * 
	 * @throws CorbitServerException if error
	 */
	private void checkRequestValid()
	throws CorbitServerException
	{
		// Passes for a local call, a user in the session, or a command listed in
		// REQUEST_WITHOUT_USER, such as "api-getServerInfo".
		if(!isUserOk() && !isRequestValidWithoutUser())
		{
			throw new CorbitServerException(CorbitServlet.getText(getLocale(), CorbitHttpServerText.INVALID_USER_TITLE, null),
					CorbitServlet.getText(getLocale(), CorbitHttpServerText.INVALID_USER_TEXT, null));
		}		
	}
	
	/**
	 * Creates the logger.
	 *
	 * @return the logger
	 */
	public Logger createLogger()
	{
		Logger objLogger;
		
		// The logger name is the current time plus the command, e.g. 14:23:05.123 with "api-login"
		// gives "142305.123 api-login".
		objLogger = LogUtil.addLogger(getLoggerID(), "request", CommonUtil.getTime("HHmmss.SSS ") + getRequestCommand());

		return objLogger;
	}
	
	/**
	 * Gets the key of the command.
	 * 
	 * @return the Request key
	 */
	public String getRequestCommand()
	{
		// Cached after the first lookup. A missing parameter leaves null, so it is looked up again
		// on each call.
		if(mstrKey == null)
			mstrKey = getParameter(KEY_REQUEST, null);
		return mstrKey;
	}
	
	/**
	 * Gets the session ID.
	 *
	 * @return the session ID
	 */
	public String getSessionID()
	{
		if(mstrSessionID == null)
		{
			// A starter command always gets a new session ID instead of any "sid" sent. Caching
			// makes this happen once per request.
			if(isRequestStartingSession())
			{
				mstrSessionID = CommonUtil.createUUID(12);
				SessionUtil.createSession(mstrSessionID);
				log(Level.INFO, "Created session");
			}
			else
				mstrSessionID = getParameter(KEY_SESSION_ID, null);
		}
		return mstrSessionID;
	}
	
	@Override
	public Object getSessionValue(String strKey)
	{
		// The store keyed by session ID is checked first; the superclass value is used only when
		// that gives null.
		Object objValue = SessionUtil.getSessionValue(getSessionID(), strKey);
		if(objValue == null)
			objValue = super.getSessionValue(strKey);
		return objValue;
	}
	
	/**
	 * Gets the user.
	 *
	 * @return the user currently flagged with this request
	 */
	public CorbitUserModel getUser()
	{
		CorbitUserModel  objUser;
		
		// Returns null when there is no session or no user has been stored.
		objUser = (CorbitUserModel)getSessionValue(SESSION_KEY_USER);
		return objUser;
	}
	
	/**
	 * Checks if is local call. Checks if the call comes from the machine the Corbit server is running on.
	 * 
	 * @return true, if local call
	 */
	public boolean isLocalCall()
	{
		InetAddress                objAddress;
		boolean                    fLocal;
		
		fLocal = false;
		objAddress = null;
		try
		{
			// A literal IP address is parsed without a DNS lookup. UnknownHostException then
			// leaves the call non-local.
			objAddress = InetAddress.getByName(getRequest().getRemoteAddr());
			fLocal = (objAddress != null) && (objAddress.isAnyLocalAddress() || objAddress.isLoopbackAddress());
		}
		catch(UnknownHostException objEx)
		{
			if(isLogging(Level.WARNING))
				log(Level.WARNING, "Could not get the internet address from <b>" + getRequest().getRemoteAddr() + "</b>", objEx);
		}
		if(isLogging(Level.FINER))
			log(Level.FINER, "Checking if the call from address <b>" + getRequest().getRemoteAddr() + "</b> is local: " + fLocal);
		objAddress = null;
		return fLocal;
	}

	/**
	 * Checks if is logging the objLevel level.
	 *
	 * @param objLevel the level
	 * @return true, if level is loggable
	 */
	public boolean isLogging(Level objLevel)
	{
		// Checks the common logger's level, not this request's logger.
		if(LogUtil.getCommonLogger() != null && LogUtil.getCommonLogger().isLoggable(objLevel))
			return true;
		return false;
	}
	
	/**
	 * Checks if the current command starts a session.
	 * 
	 * @return true, if request is starting session
	 */
	private boolean isRequestStartingSession()
	{
		boolean fStarting = false;
		String strRequest;
		int iM;
		
		strRequest = getRequestCommand();
		iM = KEY_SESSION_STARTERS.length;
		// Exact, case-sensitive match; a null command never matches.
		for(int i = 0; i < iM; i++)
			if(KEY_SESSION_STARTERS[i].equals(strRequest))
			{
				fStarting = true;
				break;
			}
		strRequest = null;
		return fStarting;
	}
	
	/**
	 * Gets valid the request without user.
	 * 
	 * @return true, if request valid without user
	 */
	private boolean isRequestValidWithoutUser()
	{
		boolean fValid = false;
		String strRequest;
		int iM;
		
		strRequest = getRequestCommand();
		iM = REQUEST_WITHOUT_USER.length;
		for(int i = 0; i < iM; i++)
			if(REQUEST_WITHOUT_USER[i].equals(strRequest))
			{
				fValid = true;
				break;
			}
		strRequest = null;
		return fValid;
	}

	/**
	 * Determines if the current user is OK or not. The user is OK if the call 
	 * is local or a user is flagged with this request.
	 *
	 * @return true, if Is user OK before trying any work. 
	 */
	public boolean isUserOk()
	{
		boolean fUserOk;
		
		// A local call counts as OK without any user in the session.
		fUserOk = isLocalCall();
		fUserOk = fUserOk || (getUser() != null);
		return fUserOk;
	}
	
	/**
	 * Logs on the Level level.
	 *
	 * @param objLevel the level
	 * @param strMessage the message
	 * @see se.obmevo.LogListener#log(Level, String)
	 */
	public void log(Level objLevel, String strMessage)
	{
		log(objLevel, strMessage, null);
	}
	
	/**
	 * Logs on the Level level.
	 *
	 * @param objLevel the level
	 * @param strMessage the message
	 * @param objError the error
	 * @see se.obmevo.LogListener#log(Level, String, Throwable)
	 */
	public void log(Level objLevel, String strMessage, Throwable objError)
	{
		LogUtil.log(getLogger(), objLevel, strMessage, objError);
	}
	
	@Override
	public void setSessionValue(String strKey, Object objValue)
	{
		// Written to both stores so that getSessionValue finds the value whichever one it reads.
		SessionUtil.setSessionValue(getSessionID(), strKey, objValue);
		super.setSessionValue(strKey, objValue);
	}

	/**
	 * Sets the user.
	 *
	 * @param objUser the user
	 */
	public void setUser(CorbitUserModel objUser)
	{
		if(isLogging(Level.FINER))
			log(Level.FINER, (objUser == null) ? "Removes user from session" : ("Sets user " + objUser.toHTMLString() + " to session"));
		// Passing null stores null in both stores, so getUser returns null afterwards.
		if(objUser != null)
			setSessionValue(SESSION_KEY_USER, objUser);
		else
			setSessionValue(SESSION_KEY_USER, null);
	}
	
	/** The requests that start a new session. */
	public static final String KEY_SESSION_STARTERS[] = {"api-login"};
	/** The requests accepted without a valid user. */
	public static final String REQUEST_WITHOUT_USER[] = {"api-getServerInfo"};
	/** The session key for the user session. */
	public static final String SESSION_KEY_USER = "Corbit.user";
	/** The HTTP response header to indicate connection to Corbit server. */
	public static final String RESPONSE_TAG_NAME = "CorbitResponse";
	
	/** The key for this Request. */
	private String mstrKey;
	/** The session ID. */
	private String mstrSessionID;
	
}
