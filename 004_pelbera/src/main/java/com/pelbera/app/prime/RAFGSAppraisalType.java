/*
 * Yes/no appraisal flag keyed by lowercase words. parse looks a word up, and toString returns the
 * key.
 */
package com.pelbera.app.prime;

public enum RAFGSAppraisalType
{
	NO("no"),
	YES("yes");
		
	/**
	 * Any input other than exactly "no" or "yes", including "Yes" or null, yields NO.
	 */
	public static RAFGSAppraisalType parse(String strValue)
	{
		for (RAFGSAppraisalType data : RAFGSAppraisalType.values())
		{
			if (data.getValue().equals(strValue))
			{
				return data;
			}
		}
		return RAFGSAppraisalType.NO;
	}
	
	private String mstrValue;
	
	private RAFGSAppraisalType(String strValue)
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
