package se.obmevo;

import java.io.Serializable;

/**
 * Data holder used to hold modifiable data for one REST attribute.
 * This class is not thread safe.
 */
public class RESTParameterHolder implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	private String				mstrKey;
	private String				mstrValue;
	/**
	 * Defaults to false until setIsFile is called.
	 */
	private boolean				mfFile;

	/**
	 * Create a new instance.
	 * @param strKey attribute key
	 */
	public RESTParameterHolder (String strKey)
	{
		mstrKey = strKey;
	}

	/**
	 * Returns if holder value represents a file.
	 * @return true if holder value represents a file
	 */
	public boolean isFile ()
	{
		return (mfFile);
	}

	/**
	 * Returns the key used for the parameter.
	 * @return key used for the parameter
	 */
	public String getKey ()
	{
		return (mstrKey);
	}

	/**
	 * Returns the current value.
	 * @return the current value
	 */
	public String getValue ()
	{
		// A null value is returned as "", so callers cannot tell an unset value from an empty one.
		return (mstrValue == null ? "" : mstrValue);
	}

	/**
	 * Set/reset flag indicating if holder value represents a file.
	 * @param fFile true if holder value represents a file
	 */
	public void setIsFile (boolean fFile)
	{
		mfFile = fFile;
	}

	/**
	 * Sets a new value.
	 * @param strValue new value
	 */
	public void setValue (String strValue)
	{
		mstrValue = strValue;
	}
}
