package se.obmevo.corbit.common;

public enum BucketType {
	/**
	 * Buckets enclosed in an object
	 */
	OBJECT("object"),
	/**
	 * Station buckets (used throughout the station)
	 */
	STATION("station"),
	/**
	 * System buckets available for all stations (and as objects also)
	 */
	SYSTEM("system");

	public static BucketType parse(String strValue) {
		// A null value throws NullPointerException from the string switch. "workflow" is still
		// accepted as an alias for STATION. Unknown values return null.
		switch (strValue) {
			case "object":
				return OBJECT;
			case "station":
			case "workflow":
				return STATION;
			case "system":
				return SYSTEM;
		}

		return null;
	}

	private String mstrValue;

	BucketType(String strValue) {
		mstrValue = strValue;
	}

	public String getValue() {
		return mstrValue;
	}
}
