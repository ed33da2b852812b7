/*
 * Lists four mail access protocols. Each pairs the name used for the JavaMail store and property
 * keys with its default port and an SSL flag. getProtocol maps a name back to its constant.
 */
package com.pelbera.email;

public enum EmailProtocol {
	POP("pop3", 110, false),
	POP_SSL("pop3s", 995, true),
	IMAP("imap", 143, false),
	IMAP_SSL("imaps", 993, true);

	private String mstrValue;
	private boolean mfSSL;
	private int miDefaultPort;

	public static EmailProtocol getProtocol(String strValue) {
		// Unknown names give null; a null argument makes the string switch throw
		// NullPointerException.
		switch (strValue) {
			case "pop3": return POP;
			case "pop3s": return POP_SSL;
			case "imap": return IMAP;
			case "imaps": return IMAP_SSL;

			default: return null;
		}

	}

	private EmailProtocol(String strValue, int iDefaultPort, boolean fSSL) {
		mstrValue = strValue;
		miDefaultPort = iDefaultPort;
		mfSSL = fSSL;
	}

	public int getDefaultPort() {
		return miDefaultPort;
	}

	public String getValue() {
		return mstrValue;
	}

	public boolean isSSL() {
		return mfSSL;
	}
}
