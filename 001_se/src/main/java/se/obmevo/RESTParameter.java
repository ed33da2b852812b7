package se.obmevo;

import java.io.Serializable;

/**
 * Data holder used to store all relevant parameter data used for one REST parameter instance.
 * Parameter instances are immutable.
 */
public class RESTParameter implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	private String				mstrKey;
	private String				mstrValue;
	/**
	 * The mime type is stored but RESTConnection never reads it.
	 */
	private String				mstrMimeType;

	/**
	 * Create a new instance.
	 * @param strKey attribute key
	 * @param strValue attribute value
	 * @param strMimeType attribute mime type
	 */
	public RESTParameter (String strKey, String strValue, String strMimeType)
	{
		// Values are kept as given; RESTConnection trims the key before sending multipart, but not
		// for query parameters.
		mstrKey = strKey;
		mstrValue = strValue;
		mstrMimeType = strMimeType;
	}

	/**
	 * Returns the key used for the parameter.
	 * @return parameter key
	 */
	public String getKey ()
	{
		return (mstrKey);
	}

	/**
	 * Returns the mime type used for the parameter.
	 * @return parameter mime type
	 */
	public String getMimeType ()
	{
		return (mstrMimeType);
	}

	/**
	 * Returns the value used for the parameter.
	 * @return parameter value
	 */
	public String getValue ()
	{
		return (mstrValue);
	}
}
