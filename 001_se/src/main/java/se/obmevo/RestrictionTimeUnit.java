/*
 * Time units for restrictions, each with a lowercase ID and its length in milliseconds.
 */
package se.obmevo;

/**
 * RestrictionTimeUnit 0=Second, 1=Minute, 2=Hour, 3=Day
 */
public enum RestrictionTimeUnit
{
	SECOND("second"), MINUTE("minute"), HOUR("hour"), DAY("day");

	private String mstrValue;

	public static RestrictionTimeUnit getUnit(final String strValue)
	{
		// Accepts either the numeric code or the lowercase name, so "2" and "hour" both give HOUR;
		// any other text gives null, and a null argument throws NullPointerException from the
		// string switch.
		switch (strValue)
		{
		case "0":
		case "second":
			return RestrictionTimeUnit.SECOND;
		case "1":
		case "minute":
			return RestrictionTimeUnit.MINUTE;
		case "2":
		case "hour":
			return RestrictionTimeUnit.HOUR;
		case "3":
		case "day":
			return RestrictionTimeUnit.DAY;
		default:
			break;
		}
		return null;
	}

	RestrictionTimeUnit(final String strValue)
	{
		mstrValue = strValue;
	}

	public String getID()
	{
		return mstrValue;
	}

	/**
	 * @return The number of milliseconds in one unit
	 */
	public long milliSecondMultplier()
	{
		switch (this)
		{
		case SECOND:

			return 1000L;
		case MINUTE:

			return 1000L * 60L;
		case HOUR:

			return 1000L * 60L * 60L;
		case DAY:

			// 1000 × 60 × 60 × 24 = 86,400,000 ms, which fits easily in a long.
			return 1000L * 60L * 60L * 24L;
		default:

			return 1L;
		}
	}
}
