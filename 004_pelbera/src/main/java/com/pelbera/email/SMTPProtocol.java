package com.pelbera.email;

/**
 * Each constant carries its property value, default port and whether the connection uses SSL.
 */
public enum SMTPProtocol {
	/**
	 * Email will be sent by SMTP
	 */
	SMTP("smtp", 25, false)
	/**
	 * Email will be sent using SSL
	 */
	, SMTP_SSL("smtps", 465, true)
	;

	/**
	 * Inverse of getValue, matched case-sensitively. Unknown values give null, and a null argument
	 * throws NullPointerException from the switch.
	 */
	public static SMTPProtocol getProtocol(String strValue) {
		switch (strValue) {
			case "smtp":
				return SMTP;
			case "smtps":
				return SMTP_SSL;
		}
		return null;
	}

	private String mstrValue;

	private boolean mfSSL;
	
	private int miDefaultPort;

	/**
	 * Constructor
	 * 
	 * @param strValue the value of the protocol
	 * @param iDefaultPort the default port for the protocol
	 * @param fSSL <code>true</code> if SSL is used
	 */
	private SMTPProtocol(String strValue, int iDefaultPort, boolean fSSL) {
		mstrValue = strValue;
		miDefaultPort = iDefaultPort;
		mfSSL = fSSL;
	}

	/**
	 * @return the default port for the current protocol
	 */
	public int getDefaultPort() {
		return miDefaultPort;
	}

	/**
	 * @return the value of the protocol
	 */
	public String getValue() {
		return mstrValue;
	}
	
	/**
	 * @return <code>true</code> if SSL is used
	 */
	public boolean isSSL() {
		return mfSSL;
	}

}
