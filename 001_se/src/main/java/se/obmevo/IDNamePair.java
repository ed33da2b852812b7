/*
 * Mutable, serializable pair of an ID string and a name string. The constructor sets both through
 * the setters, and neither value is checked, so either may be null.
 */
package se.obmevo;

import java.io.Serializable;

public class IDNamePair implements Serializable
{
	private final static long serialVersionUID = 0x1L;

	private String mstrID;
	private String mstrName;

	public IDNamePair(String strID, String strName)
	{
		setID(strID);
		setName(strName);
	}

	public String getID()
	{
		return mstrID;
	}

	public String getName()
	{
		return mstrName;
	}

	public void setID(String strID)
	{
		mstrID = strID;
	}

	public void setName(String strName)
	{
		mstrName = strName;
	}
}
