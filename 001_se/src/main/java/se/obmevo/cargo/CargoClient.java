/*
 * Lists the kinds of client that connect. Each has a session timeout in milliseconds and a display
 * value, which parse maps back to the constant and toString returns.
 */
package se.obmevo.cargo;

public enum CargoClient {

	/**
	 * 5400000 ms is 5400 s, which is 90 minutes; 43200000 ms is 12 hours, 300000 ms is 5 minutes
	 * and 30000 ms is 30 seconds.
	 */
	ADMIN(5400000L, "admin"), // 1.5h
	DISPATCH(5400000L, "dispatch"), // 1.5h
	CUSTOMER(43200000L, "customer"), // 12h
	CONNECT(300000L, "system connect"), // 5m
	SALESWATCH(5400000L, "saleswatch"), // 1.5h
	PRODUCTION(5400000L, "production"), // 1.5h
	SERVER_PROCESS(30000L, "server process"), // 30s
	THIRD_PARTY(300000L, "third party"),
	UNKNOWN(300000L,"unknown");

	private long mlSessionTimeout;
	private String mstrValue;

	private CargoClient(long lSessionTimeout, String strValue) {
		mlSessionTimeout = lSessionTimeout;
		mstrValue = strValue;
	}

	public long getSessionTimeout() {
		return(mlSessionTimeout);
	}

	public String getValue() {
		return(mstrValue);
	}

	/**
	 * Any unmatched string gives UNKNOWN. A null argument makes the switch on a String throw
	 * NullPointerException.
	 */
	public static CargoClient parse(String strClientValue) {
		
		switch(strClientValue) {
			case "admin": return ADMIN;
			case "dispatch": return DISPATCH;
			case "customer": return CUSTOMER;
			case "system connect": return CONNECT;
			case "saleswatch": return SALESWATCH;
			case "production": return PRODUCTION;
			case "third party": return THIRD_PARTY;
			default: return(UNKNOWN);
		}
	}

	@Override
	public String toString() {
		return(getValue());
	}

}
