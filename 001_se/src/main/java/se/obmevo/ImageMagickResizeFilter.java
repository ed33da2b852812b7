/*
 * Resize filter options that each carry the exact string returned by getValue; constants are
 * listed mostly alphabetically, and parse does not depend on their order.
 */
package se.obmevo;

public enum ImageMagickResizeFilter
{
	BARTLETT("Bartlett"), BLACKMAN("Blackman"), BOHMAN("Bohman"), BOX("Box"), CATROM("Catrom"), CUBIC("Cubic"), HERMITE("Hermite"), GAUSSIAN("Gaussian"), HAMMING("Hamming"), HANNING("Hanning"), KAISER("Kaiser"), LANCZOS(
			"Lanczos"), MITCHELL("Mitchell"), NONE(""), PARZEN("Parzen"), POINT("Point"), QUADRATIC("Quadratic"), TRIANGLE("Triangle"), WELSH("Welsh");

	/**
	 * Scans every constant for an exact, case-sensitive match, e.g. "Lanczos" gives LANCZOS but
	 * "lanczos" gives null. The empty string gives NONE, and any unknown value or null gives null,
	 * so callers must handle a null result.
	 */
	public static ImageMagickResizeFilter parse(String strValue)
	{
		for (ImageMagickResizeFilter space : values())
		{
			if (space.getValue().equals(strValue)) return space;
		}
		return null;
	}

	private String mstrValue;

	ImageMagickResizeFilter(String strValue)
	{
		mstrValue = strValue;
	}

	public String getValue()
	{
		return mstrValue;
	}
}
