/*
 * Dither options that each carry the exact string returned by getValue.
 */
package se.obmevo;

public enum ImageMagickProfileDither {
	FLOYD_STEINBERG("FloydSteinberg"), NONE(""), RIEMERSMA("Riemersma");

	/**
	 * Exact, case-sensitive match, e.g. "Riemersma" gives RIEMERSMA but "riemersma" gives null; ""
	 * gives NONE and null gives null.
	 */
	public static ImageMagickProfileDither parse(String strValue) {
		for (ImageMagickProfileDither space : values()) {
			if (space.getValue().equals(strValue)) return space;
		}
		return null;
	}

	private String mstrValue;

	ImageMagickProfileDither(String strValue) {
		mstrValue = strValue;
	}

	public String getValue() {
		return mstrValue;
	}
}
