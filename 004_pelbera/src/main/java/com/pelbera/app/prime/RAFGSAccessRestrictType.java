/*
 * Lists access restriction types by display key, with parse for lookup and toString returning the
 * key.
 */
package com.pelbera.app.prime;

public enum RAFGSAccessRestrictType
{
	PUL("PuL"),
	SECRECY("Secrecy"),
	SECRECY_AND_PUL("Secrecy and PuL");
	
	/**
	 * Returns null when nothing matches exactly, for example "pul" or "PUL", so callers must check
	 * the result.
	 */
	public static RAFGSAccessRestrictType parse(String strValue)
	{
		for (RAFGSAccessRestrictType data : RAFGSAccessRestrictType.values())
		{
			if (data.getValue().equals(strValue))
			{
				return data;
			}
		}
		return null;
	}	

	private String mstrValue;
	
	private RAFGSAccessRestrictType(String strValue)
	{
		mstrValue = strValue;
	}
	
	public String getValue()
	{
		return mstrValue;
	}
	
	@Override
	public String toString()
	{
		return getValue();
	}
}
