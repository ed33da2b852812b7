/*
 * Names the outcomes that can set off a handler action, each with a fixed string key. parse turns
 * a key back into its constant.
 */
package com.pelbera.app.prime;

public enum PrimeHandlerTrigger
{
	DETECTED("detected"),
	
	// handled
	HANDLED_ERROR("handled-error"),
	HANDLED_IGNORED("handled-ignored"),
	HANDLED_INTERRUPTED("handled-interrupted"),
	HANDLED_MIXED("handled-mixed"),
	HANDLED_NONE("handled-none"),
	HANDLED_OK("handled-ok"),
	HANDLED_TIMEOUT("handled-timeout"),
	
	NONE("none"),
	STOPPED("stopped");
	
	private String mstrValue;
	
	private PrimeHandlerTrigger(String strValue)
	{
		mstrValue = strValue;
	}
	
	public String getValue()
	{
		return mstrValue;
	}
	
	/**
	 * Matches keys exactly, with case. Unmatched or null input gives NONE, so callers cannot tell
	 * an unknown key from "none".
	 */
	public static PrimeHandlerTrigger parse(String strValue)
	{
		for (PrimeHandlerTrigger data : PrimeHandlerTrigger.values())
		{
			if(data.getValue().equals(strValue))
			{
				return data;
			}
		}
		return PrimeHandlerTrigger.NONE;
	}
}
