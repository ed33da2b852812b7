/*
 * Strict before/after comparison of two long values, with parsing from text and inversion.
 */
package se.obmevo;

/**
 * TimeCompare
 */
public enum TimeCompare
{
	LESS_THAN("lessThan"), MORE_THAN("moreThan");

	private String mstrValue;

	/**
	 * Compare values
	 */
	public boolean compare(long lValue1, long lValue2)
	{
		switch (this)
		{
		case LESS_THAN:

			// The comparison is strict, so equal values give false for both kinds: compare(5, 5)
			// is false under LESS_THAN and under MORE_THAN.
			return (lValue1 < lValue2) ? true : false;
		case MORE_THAN:

			return (lValue1 > lValue2) ? true : false;
		default:

			return false;
		}
	}

	public static TimeCompare parse(final String strCompare)
	{
		switch (strCompare)
		{
		case "lessThan":
		// Numeric codes here start at 1, not 0 as in the other enums; "0" gives null.
		case "1":
			return TimeCompare.LESS_THAN;
		case "moreThan":
		case "2":
			return TimeCompare.MORE_THAN;
		default:
			break;
		}

		return null;
	}

	/**
	 * TimeCompare
	 */
	TimeCompare(String strValue)
	{
		mstrValue = strValue;
	}

	/**
	 * getValue
	 * 
	 * @return getValue
	 */
	public String getValue()
	{
		return mstrValue;
	}

	/**
	 * Invert the TimeCompare
	 * <li/>LESS_THAN to MORE_THAN
	 * <li/>MORE_THAN to LESS_THAN
	 * @return The Inverted TimeCompare
	 */
	public TimeCompare invert()
	{
		switch (this)
		{
		case LESS_THAN:

			// The inverted kind is still strict, so for equal values neither kind nor its inverse
			// returns true.
			return TimeCompare.MORE_THAN;
		case MORE_THAN:

			return TimeCompare.LESS_THAN;
		default:

			return this;
		}
	}
}
