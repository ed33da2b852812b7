/*
 * Lists two SFTP authentication kinds, each with a string key; parse returns the matching
 * constant, or null for an unknown or null key.
 */
package se.obmevo.core.ftp;

public enum SFTPAuthType {

	CLIENT("client"),
	PUBLIC_KEY("publicKey");


	public static SFTPAuthType parse(String strValue) {
		for (SFTPAuthType type : values()) {
			if (type.getValue().equals(strValue)) {
				return type;
			}
		}
		return null;
	}


	private String mstrValue;


	private SFTPAuthType(String strValue) {
		mstrValue = strValue;
	}


	public String getValue() {
		return mstrValue;
	}

}
