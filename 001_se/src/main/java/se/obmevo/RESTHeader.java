package se.obmevo;

import java.io.Serializable;

/**
 * Data holder of one REST header (key and value) sent with a REST call. Header instances are
 * immutable.
 */
public class RESTHeader implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	private String				mstrKey;
	private String				mstrValue;

	/**
	 * Create a new instance.
	 * @param strKey header key
	 * @param strValue header value
	 */
	public RESTHeader (String strKey, String strValue)
	{
		mstrKey = strKey;
		mstrValue = strValue;
	}

	/**
	 * Returns the key of the header.
	 * @return header key
	 */
	public String getKey ()
	{
		return (mstrKey);
	}

	/**
	 * Returns the value of the header.
	 * @return header value
	 */
	public String getValue ()
	{
		return (mstrValue);
	}
}
