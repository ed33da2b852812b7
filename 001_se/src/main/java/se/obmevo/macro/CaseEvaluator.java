/*
 * Enumerates six comparison operators, each tied to its symbol text; parse and toString convert
 * between symbol and constant.
 */
package se.obmevo.macro;

public enum CaseEvaluator { EQUALS("=="), NOT_EQUALS("<>"), LESS_THAN_OR_EQUALS("<="), MORE_THAN_OR_EQUALS(">="), LESS_THAN("<"), MORE_THAN(">");
	private String				mstrValue;
	
	/**
	 * Matches exactly: unknown text such as '!=' returns null, and a null argument makes the
	 * string switch throw NullPointerException.
	 */
	public static CaseEvaluator parse(String strValue) {
		switch (strValue) {
		case "==" :
			return EQUALS;
		case "<>" :
			return NOT_EQUALS;
		case ">=" :
			return MORE_THAN_OR_EQUALS;
		case "<=" :
			return LESS_THAN_OR_EQUALS;
		case "<" :
			return LESS_THAN;
		case ">" :
			return MORE_THAN;
		default :
			return null;
		}
				
	}
	
	CaseEvaluator(String strValue) {
		mstrValue = strValue;
	}
	
	public String getValue() { return mstrValue; }
	
	public String toString() { return getValue(); }
}
