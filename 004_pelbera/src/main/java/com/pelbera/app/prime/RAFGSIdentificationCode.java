/*
 * Lists identification code schemes by string key, with parse for lookup and toString returning
 * the key.
 */
package com.pelbera.app.prime;

public enum RAFGSIdentificationCode
{
	DUNS("DUNS"),
	HSA("HSA"),
	LOCAL("Local"),
	ORG("ORG"),
	URI("URI"),
	VAT("VAT");
	
	private String mstrValue;
	
	private RAFGSIdentificationCode(String strValue)
	{
		mstrValue = strValue;
	}
	
	/**
	 * Matches keys exactly, with case, and falls back to VAT. For example, "local" gives VAT
	 * because the LOCAL key is "Local".
	 */
	public static RAFGSIdentificationCode parse(String str)
	{
		for (RAFGSIdentificationCode level : RAFGSIdentificationCode.values())
		{
			if(level.getValue().equals(str))
			{
				return level;
			}
		}
		return RAFGSIdentificationCode.VAT;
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
