/*
 * Option values that each carry the exact string returned by getValue.
 */
package se.obmevo;

public enum ImageMagickDCT {
	FAST("fast"), FLOAT("float"), INT("int"), NONE("");

	/**
	 * Exact, case-sensitive match on the value, e.g. "float" gives FLOAT and "" gives NONE;
	 * unknown text or null gives null.
	 */
	public static ImageMagickDCT parse(String strValue) {
		for (ImageMagickDCT space : values()) {
			if (space.getValue().equals(strValue)) return space;
		}
		return null;
	}

	private String mstrValue;

	ImageMagickDCT(String strValue) {
		mstrValue = strValue;
	}

	public String getValue() {
		return mstrValue;
	}
}
