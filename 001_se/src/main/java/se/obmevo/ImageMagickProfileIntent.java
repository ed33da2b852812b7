/*
 * Profile intent options that each carry the exact string returned by getValue.
 */
package se.obmevo;

public enum ImageMagickProfileIntent {
	ABSOLUTE("Absolute"), NONE(""), PERCEPTUAL("Perceptual"), RELATIVE("Relative"), SATURATION("Saturation");

	/**
	 * Exact, case-sensitive match, e.g. "Perceptual" gives PERCEPTUAL but "perceptual" gives null;
	 * "" gives NONE and null gives null.
	 */
	public static ImageMagickProfileIntent parse(String strValue) {
		for (ImageMagickProfileIntent space : values()) {
			if (space.getValue().equals(strValue)) return space;
		}
		return null;
	}

	private String mstrValue;

	ImageMagickProfileIntent(String strValue) {
		mstrValue = strValue;
	}

	public String getValue() {
		return mstrValue;
	}
}
