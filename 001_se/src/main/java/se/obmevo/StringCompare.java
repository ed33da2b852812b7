/*
 * Comparison kinds for strings, each with a text ID.
 */
package se.obmevo;

/**
 * StringCompare
 */
public enum StringCompare
{
	EQUALS("equals"), 
	CONTAINS("contains"), 
	HAS_VALUE("hasValue"), 
	RANGE("range");
	
	private String mstrValue;
	
	
	/**
	 * StringCompare
	 */
	StringCompare(String strValue)
	{
		mstrValue = strValue;
	}
	
	
	/**
	 * getID 
	 * @return getID
	 */
	public String getID()
	{
		return mstrValue;
	}
	
	
	public static StringCompare parse(String strCompare)
	{
		// Both the ID and a numeric code from 0 to 3 are accepted, so "1" and "contains" both give
		// CONTAINS; other text gives null, and null input throws.
		switch (strCompare)
		{
		case "equals":
		case "0":
			return StringCompare.EQUALS;
		case "contains":
		case "1":
			return StringCompare.CONTAINS;
		case "hasValue":
		case "2":
			return StringCompare.HAS_VALUE;
		case "range":
		case "3":
			return StringCompare.RANGE;
		default:
			break;
		}
		
		return null;
	}
}
