/*
 * Lists the PDF/A conformance levels. Each level carries three strings: a display name, a short
 * code such as "2b" and an email form such as "A2b". getPDFLevel maps a short code back to its
 * constant, and toString shows the display name.
 */
package com.pelbera.app.prime;

public enum PDFALevel
{
	A1A("PDF/A-1a", "1a", "A1a"),
	A1B("PDF/A-1b", "1b", "A1b"),
	A2A("PDF/A-2a", "2a", "A2a"),
	A2B("PDF/A-2b", "2b", "A2b"),
	A2U("PDF/A-2u", "2u", "A2u"),
	A3A("PDF/A-3a", "3a", "A3a"),
	A3B("PDF/A-3b", "3b", "A3b"),
	A3U("PDF/A-3u", "3u", "A3u");
	
	private String mstrName;
	private String mstrValue;
	private String mstrEmailValue;
	
	private PDFALevel(String strName, String strValue, String strEmailValue)
	{
		mstrName = strName;
		mstrValue = strValue;
		mstrEmailValue = strEmailValue;
	}
	
	public String getEmailValue()
	{
		return mstrEmailValue;
	}
	
	public String getName()
	{
		return mstrName;
	}
	
	/**
	 * Matches only the short code, with exact case. An unknown or null code gives A1B, so "2B"
	 * returns A1B, not A2B.
	 */
	public static PDFALevel getPDFLevel(String strLevel)
	{
		for (PDFALevel data : PDFALevel.values())
		{
			if(data.getValue().equals(strLevel))
			{
				return data;
			}
		}
		// ensure default value
		return PDFALevel.A1B;
	}
	
	public String getValue()
	{
		return mstrValue;
	}
	
	@Override
	public String toString()
	{
		return getName();
	}
}
