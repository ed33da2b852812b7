/*
 * Lists three FTPS connection types, each with a string key that is stored in XML. parse maps a
 * key back to its constant and returns null for an unknown or null key.
 */
package se.obmevo.core.ftp;

public enum FTPSConnectionStrategy {

	AUTH_SSL("authSSL"),
	AUTH_TLS("authTLS"),
	IMPLICIT_SSL("implicitSSL");


	public static FTPSConnectionStrategy parse(String strValue) {
		for (FTPSConnectionStrategy type : values()) {
			// The comparison is case-sensitive, so "authtls" matches nothing.
			if (type.getValue().equals(strValue)) {
				return type;
			}
		}
		return null;
	}


	private String mstrValue;


	private FTPSConnectionStrategy(String strValue) {
		mstrValue = strValue;
	}


	public String getValue() {
		return mstrValue;
	}

}
