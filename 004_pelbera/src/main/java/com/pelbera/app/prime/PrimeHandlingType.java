/*
 * Identifies kinds of handling by string key. getType looks a key up, and toString returns the key
 * itself.
 */
package com.pelbera.app.prime;

public enum PrimeHandlingType
{
	CUSTOMER_UPLOAD_CLEANER("customerUploadCleaner"),
	CUSTOMER_NOTIFICATION("customerNotification"),
	EMAIL("Email"),
	PDFA_CONVERT("pdfa-convert"),
	PDFA_LPD("pdfa-LPD"),
	PDFA_VALIDATE("pdfa-validate"),
	SIP_INGEST("sip-ingest"),
	SIP_PREINGEST("sip-preingest"),
	UNKNOWN("");
	
	private String mstrValue;
	private PrimeHandlingType(String strValue)
	{
		mstrValue = strValue;
	}

	/**
	 * Matches keys exactly, with case, and returns UNKNOWN on no match. For example,
	 * getType("email") gives UNKNOWN because the EMAIL key here is "Email".
	 */
	public static PrimeHandlingType getType(String str)
	{
		for (PrimeHandlingType type : PrimeHandlingType.values())
		{
			if(type.getValue().equals(str))
			{
				return type;
			}
		}
		return PrimeHandlingType.UNKNOWN;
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
