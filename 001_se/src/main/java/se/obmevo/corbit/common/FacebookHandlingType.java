/*
 * Lists the kinds of Facebook handling the program supports, each tied to a string value; parse
 * maps a string back to its constant.
 */
package se.obmevo.corbit.common;

public enum FacebookHandlingType {

	UPLOAD_PHOTO("uploadPhoto");

	public static FacebookHandlingType parse(String strValue) {
		for (FacebookHandlingType data : FacebookHandlingType.values()) {
			if (data.getValue().equals(strValue)) {
				return data;
			}
		}
		// An unknown or null value gives null.
		return null;
	}

	private String mstrValue;

	FacebookHandlingType(String strValue) {
		mstrValue = strValue;
	}

	public String getValue() {
		return mstrValue;
	}

}
