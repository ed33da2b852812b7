/*
 * Identifies server manager kinds by string key, with getType as the lookup and toString returning
 * the key.
 */
package com.pelbera.app.prime;

public enum PrimeServerManagerType
{
	CUSTOMER_NOTIFICATION("system-customer-notification"),
	CUSTOMER_UPLOAD_CLEANER("system-customer-uploadCleaner"),
	EMAIL("email"),
	PDFA_CONVERT("pdfa-convert"),
	PDFA_LPD("pdfa-LPD"),
	PDFA_VALIDATE("pdfa-validate"),
	SIP_INGEST("sip-ingest"),
	SIP_PREINGEST("sip-preingest"),
	UNKNOWN("");
	
	private String mstrValue;
	private PrimeServerManagerType(String strValue)
	{
		mstrValue = strValue;
	}
	
	/**
	 * Matches keys exactly, with case, and returns UNKNOWN on no match. The keys differ from
	 * PrimeHandlingType's: this one uses "email", and the customer keys start with "system-".
	 */
	public static PrimeServerManagerType getType(String str)
	{
		for (PrimeServerManagerType type : PrimeServerManagerType.values())
		{
			if(type.getValue().equals(str))
			{
				return type;
			}
		}
		return PrimeServerManagerType.UNKNOWN;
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
