/*
 * Maps handling outcomes to integer response codes, and getResponseCode finds the constant for a
 * code.
 */
package com.pelbera.app.prime;

public enum PrimeResponseCode
{
	// OK when code is 0
	OK(0),
	
	// PDFA convertion ends with something not ok when code < 0
	PDFA_CONVERT_OR_VALIDATE_ERROR (-102),
	PDFA_CONVERT_OR_VALIDATE_IGNORED (201),
	PDFA_CONVERT_OR_VALIDATE_INTERRUPTED (-103),
	PDFA_CONVERT_OR_VALIDATE_MIXED (202),
	PDFA_CONVERT_OR_VALIDATE_NONE (203),
	PDFA_CONVERT_OR_VALIDATE_OK(101),
	PDFA_CONVERT_OR_VALIDATE_TIMEOUT (-101),
	
	// UNDEFINED
	UNKNOWN_ERROR (-1);
	
	private int miCode;
	
	/**
	 * Searches the constants by code and returns null for any code not listed. For example, 0
	 * gives OK but 100 gives null.
	 */
	public static PrimeResponseCode getResponseCode(int iCode)
	{
		for (PrimeResponseCode data : PrimeResponseCode.values())
		{
			if(data.getCode() == iCode)
			{
				return data;
			}
		}
		return null;		
	}
	
	private PrimeResponseCode(int iCode)
	{
		miCode = iCode;
	}
	
	public int getCode()
	{
		return miCode;
	}
}
