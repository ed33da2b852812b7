package se.obmevo.corbit.common;

public enum CorbitUserRole {
	/**
	 * Full access.
	 */
	ADMIN("admin"),
	/**
	 * Read access only for the Corbit setup part of the client.
	 */
	READ("read");

	public static CorbitUserRole parse(String strValue) {
		// Exact, case-sensitive match; unknown or null input returns null.
		for (CorbitUserRole state : values()) {
			if (state.getValue().equals(strValue)) return state;
		}

		return null;
	}

	private String mstrValue;

	CorbitUserRole(String strValue) {
		mstrValue = strValue;
	}

	public String getValue() {
		return mstrValue;
	}
}
