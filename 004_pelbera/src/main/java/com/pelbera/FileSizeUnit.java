package com.pelbera;

public enum FileSizeUnit
{
	/** Byte size unit. */
	BYTE("b", "b"),
	/** Kilobyte size unit. */
	KB("KiB", "kb"),
	/** Megabyte size unit. */
	MB("MiB", "mb"),
	/** Gigabyte size unit. */
	GB("GiB", "gb");

	/**
	 * @param strValue
	 *            String value
	 * @return A <code>FileSizeUnit</code> enum or <code>null</code> if invalid
	 *         string value given
	 */
	public static FileSizeUnit parse(String strValue)
	{
		// Null input throws NullPointerException. Input is lower-cased, and "0" to "3" match the
		// declaration order.
		switch (strValue.toLowerCase())
		{
			case "0":
			case "b":
			case "byte":
				return FileSizeUnit.BYTE;
				
			case "1":
			case "kb":
			case "kib":
			case "kilobyte":
				return FileSizeUnit.KB;
				
			case "2":
			case "mb":
			case "mib":
			case "megabyte":
				return FileSizeUnit.MB;
				
			case "3":
			case "gb":
			case "gib":
			case "gigabyte":
				return FileSizeUnit.GB;
		}

		return null;
	}

	/** The display value of the file size unit. */
	private String	mstrValue;

	/** Short value of enum. */
	private String mstrShortValue;

	/**
	 * @param value
	 *            The display value of the file size unit.
	 * @param shortValue
	 *            The short value of the file size unit.
	 */
	FileSizeUnit(String value, String shortValue)
	{
		this.mstrValue = value;
		this.mstrShortValue = shortValue;
	}

	/**
	 * @return The Short value of enum.
	 */
	public String getShortValue()
	{
		return this.mstrShortValue;
	}

	/**
	 * @return the value.
	 */
	public String getValue()
	{
		return this.mstrValue;
	}

	/**
	 * @return The number of bytes in one unit.
	 */
	public double bytesMultiplyer()
	{
		// The units are binary powers of two: KB is 1024, MB is 1048576, GB is 1073741824.
		switch (this)
		{
			case BYTE:
				return 0x1 * 1.0;
			case KB:
				return Math.pow(0x2, 10) * 1.0;
			case MB:
				return Math.pow(0x2, 20) * 1.0;
			case GB:
				return Math.pow(0x2, 30) * 1.0;
		}

		return 1.0;
	}
}
