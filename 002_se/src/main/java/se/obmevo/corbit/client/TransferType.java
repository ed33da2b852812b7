/*
 * Enumerates the transfer kinds, each carrying the string key that parse maps back to its
 * constant.
 */
package se.obmevo.corbit.client;

public enum TransferType {
	ACTION("action"),
	FILTER("filter"),
	IPTC("iptc"),
	SMTP("smtp"),
	SOURCE("source"),
	SYSTEM_BUCKET("systemBucket"),
	USER("user"),
	WORKFLOW("workflow"),
	XMP("xmp");
	
	/**
	 * Matching is exact and case-sensitive, so an unknown or null string returns null.
	 */
	public static TransferType parse(String strValue) {
		for (TransferType data : TransferType.values()) {
			if (data.getValue().equals(strValue)) {
				return data;
			}
		}
		return null;
	}

	private String mstrValue;

	private TransferType(String strValue) {
		mstrValue = strValue;
	}

	public String getValue() {
		return mstrValue;
	}
}
