package se.obmevo;

/**
 * Possible number comparison functions.
 */
public enum NumberCompare
{
	/**
	 * The string values are what parse and getValue exchange; "0", "1" and "2" are extra aliases
	 * accepted only by parse.
	 */
	NONE ("none"), EQUALS ("equals"), NOT_EQUALS ("notEquals"), LESS_THAN ("lessThan"), MORE_THAN ("moreThan");

	/**
	 * Helper method used to compare two number.
	 * @param l1 value to compare
	 * @param l2 value to compare with
	 * @return true if the given values match the result of the comparison function
	 */
	public boolean check (double l1, double l2)
	{
		boolean fResult = false;
		// NaN makes every ordered or equality test false, so only NONE and NOT_EQUALS return true
		// when either value is NaN.
		switch (this)
		{
			case NONE:
				fResult = true;
				break;
			case LESS_THAN:
				if (l1 < l2)
				{
					fResult = true;
				}
				break;
			case MORE_THAN:
				if (l1 > l2)
				{
					fResult = true;
				}
				break;
			case EQUALS:
				if (l1 == l2)
				{
					fResult = true;
				}
				break;
			case NOT_EQUALS:
				if (l1 != l2)
				{
					fResult = true;
				}
				break;
		}
		return (fResult);
	}

	/**
	 * Parse a string value into the matching enumeration value.
	 * @param strValue value to parse into an enumeration value
	 * @return an enumeration value or null if no value could be found
	 */
	public static NumberCompare parse (String strValue)
	{
		/*
		 * Numeric values "0", "1" and "2" are also accepted
		 * for equals, less than and more than.
		 */
		NumberCompare result = null;
		// A null string throws NullPointerException from the switch; any unknown text, such as "3"
		// or "LessThan", returns null.
		switch (strValue)
		{
			case "1":
			case "lessThan":
				result = LESS_THAN;
				break;
			case "2":
			case "moreThan":
				result = MORE_THAN;
				break;
			case "0":
			case "equals":
				result = EQUALS;
				break;
			case "notEquals":
				result = NOT_EQUALS;
				break;
			case "none":
				result = NONE;
				break;
		}
		return (result);
	}

	/**
	 * String value representing the object.
	 */
	private String mstrValue;

	/**
	 * Create a new instance.
	 * @param strValue string value representing the object
	 */
	private NumberCompare (String strValue)
	{
		mstrValue = strValue;
	}

	/**
	 * Returns the string value representing the object.
	 * @return value assigned to the object
	 */
	public String getValue ()
	{
		return (mstrValue);
	}

	/**
	 * Invert the comparison options <code>less than</code> and <code>more than</code>,
	 * and <code>equals</code> and <code>not equals</code>.
	 * @return inverted number comparison to the current one
	 */
	public NumberCompare invert ()
	{
		NumberCompare result = this;
		// This swaps the operator, not the operand order: LESS_THAN becomes MORE_THAN, so for
		// equal values both return false.
		switch (this)
		{
			case LESS_THAN:
				result = MORE_THAN;
				break;
			case MORE_THAN:
				result = LESS_THAN;
				break;
			case EQUALS:
				result = NOT_EQUALS;
				break;
			case NOT_EQUALS:
				result = EQUALS;
				break;
			case NONE:
			default:
				break;

		}
		return (result);
	}
}
