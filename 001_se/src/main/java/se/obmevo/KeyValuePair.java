/*
 * Mutable, serializable pair of a string key and a string value. The fields are protected, so
 * subclasses can read and write them without the setters, and the constructor sets both through
 * the setters with no checks, so nulls are kept.
 */
package se.obmevo;

import java.io.Serializable;

public class KeyValuePair implements Serializable
{
	private static final long serialVersionUID = 8824542185346665316L;

	protected String mstrKey;
	protected String mstrValue;

	public KeyValuePair(String strKey, String strValue)
	{
		setKey(strKey);
		setValue(strValue);
	}

	public String getKey()
	{
		return mstrKey;
	}

	public String getValue()
	{
		return mstrValue;
	}

	public void setKey(String strKey)
	{
		mstrKey = strKey;
	}

	public void setValue(String strValue)
	{
		mstrValue = strValue;
	}
}
