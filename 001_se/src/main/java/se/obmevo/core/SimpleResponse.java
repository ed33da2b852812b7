package se.obmevo.core;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Simple class that represents a REST response. The
 * original HttpResponse object is stored and can be retrieved through
 * {@code getResponse()}.
 * Any number of additional parameters can be set or retrieved.
 *
 * @ingroup COM
 */
public class SimpleResponse {
	/**
	 * Response type value representing success
	 */
	public final static int RESPONSE_OK = 0;
	/**
	 * Response type value representing a severe problem
	 */
	public final static int RESPONSE_ERROR = -1; 
	/**
	 * Response type value representing a non-severe problem
	 */
	public final static int RESPONSE_WARNING = 1;
	
	
	
	/**
	 * Stores the current REST response; the message stays null
	 * and the type stays {@code RESPONSE_OK}.
	 * @param response Reference to a non-null HTTP response.
	 */
	public SimpleResponse(HttpResponse response) {
		// The type is left at 0, which equals RESPONSE_OK.
		mresponse = response;
	}
	/**
	 * Create a response object and sets the type and message.
	 * @param response Reference to a non-null HTTP response.
	 * @param iType Type value.
	 * @param strMessage Initial message.
	 */
	public SimpleResponse(HttpResponse response, int iType, String strMessage) {
		this(response);
		setType(iType);
		setMessage(strMessage);
	}
	/**
	 * Get the message for the REST session or null.
	 * @return Null or a string representing a short message.
	 */
	public String getMessage() {
		return mstrMessage;
	}
	/**
	 * Gets the parameter for a given key.
	 * @param strKey Key to look for.
	 * @return The current value for that key,
	 * which may be null.
	 */
	public String getParameter(String strKey) {
		// The map is a HashMap, so a null key is allowed as well.
		return mhsParameter.get(strKey);
	}
	/**
	 * Gets the response object passed to this class upon creation.
	 * @return Reference to a HTTP response.
	 */
	public HttpResponse getResponse() {
		return mresponse;
	}
	/**
	 * Get the REST session type. This is
	 * {@code RESPONSE_OK} by default until changed.
	 * @return The current response type value.
	 */
	public int getType() {
		return miType;
	}
	/**
	 * Sets a message for this session.
	 * @param str A short message, null for none.
	 */
	public void setMessage(String str) {
		mstrMessage = str;
	}
	/**
	 * Sets a parameter for this response session or
	 * resets it if the value is null.
	 * @param strKey Non-null key.
	 * @param strValue New parameter value or null to reset.
	 */
	public void setParameter(String strKey, String strValue) {
		// A null value removes the key, so getParameter returns null both for a key that was never
		// set and for one that was reset.
		if(strValue==null) mhsParameter.remove(strKey);
		else mhsParameter.put(strKey, strValue);
	}
	/**
	 * Sets the current REST session type
	 * @param iType New type value.
	 */
	public void setType(int iType) {
		// Any integer is accepted, not only the three RESPONSE constants.
		miType = iType;
	}
	
	
	
	/**
	 * Contains parameters (key, value) for the current
	 * session.
	 */
	private Map<String, String> mhsParameter = new HashMap<String, String>();
	/**
	 * Response object passed at creation.
	 */
	private HttpResponse mresponse;
	/**
	 * Current type value.
	 */
	private int miType;
	/**
	 * Current message.
	 */
	private String mstrMessage;
}
