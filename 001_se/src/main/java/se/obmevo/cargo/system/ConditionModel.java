/*
 * Models one comparison as three plain-text data properties: a left operand, a comparison and a
 * right operand. None of them is flagged as XML. toString joins them with single spaces in that
 * order.
 */
package se.obmevo.cargo.system;

import se.obmevo.core.SystemData;

public class ConditionModel 
	extends SystemData {

	// -----------------------------------------------------------------------
	// PUBLIC DATABASE CONSTANTS
	// -----------------------------------------------------------------------
	static final long serialVersionUID = 1L;
	
	public static final String PROP_LEFT_CONDITION = "leftCondition";
	public static final String PROP_RIGHT_CONDITION = "rightCondition";
	public static final String PROP_CONDITION_COMPARISON = "conditionComparison";
	
	public ConditionModel() {
		super();
	}

	public ConditionModel(int iID) {
		super(iID);
	}

	public String getConditionComparison() {
		return getDataProperty(PROP_CONDITION_COMPARISON);
	}

	public String getLeftCondition() {
		return getDataProperty(PROP_LEFT_CONDITION);
	}

	public String getRightCondition() {
		return getDataProperty(PROP_RIGHT_CONDITION);
	}

	public void setConditionComparison(String strComparison) {
		setDataProperty(PROP_CONDITION_COMPARISON, strComparison, false);
	}

	public void setLeftCondition(String strLeftCondition) {
		setDataProperty(PROP_LEFT_CONDITION, strLeftCondition, false);
	}

	public void setRightCondition(String strRightCondition) {
		setDataProperty(PROP_RIGHT_CONDITION, strRightCondition, false);
	}

	@Override
	public String toString() {
		// For left a, comparison = and right b this gives "a = b". Any part that getDataProperty
		// returns as null is appended as the text null.
		return new StringBuilder().append(getLeftCondition()).append(" ").append(getConditionComparison()).append(" ").append(getRightCondition()).toString();
	}
}
