/*
 * Lists information type categories by display key. parse looks a key up, and toString returns the
 * key.
 */
package com.pelbera.app.prime;

public enum RAFGSInformationType
{
	AIC("AIC"),
	ARCHIVAL_INFORMATION("Archival information"),
	DATABASES("Databases"),
	ECONOMICS("Economics"),
	ERMS("ERMS"),
	GIS("GIS"),
	MEDICAL_RECORD("Medical record"),
	NO_SPECIFICATION("No specification"),
	PERSONNEL("Personnel"),
	SINGLE_RECORDS("Single records"),
	UNSTRUCTURED("Unstructured"),
	WEBPAGES("Webpages");
	
	/**
	 * Matches keys exactly, with case, including inner spaces. "Medical record" matches, but
	 * "Medical Record" or null falls back to NO_SPECIFICATION.
	 */
	public static RAFGSInformationType parse(String strValue)
	{
		for (RAFGSInformationType data : RAFGSInformationType.values())
		{
			if (data.getValue().equals(strValue))
			{
				return data;
			}
		}
		return RAFGSInformationType.NO_SPECIFICATION;
	}
	
	private String mstrValue;
	
	private RAFGSInformationType(String strValue)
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
