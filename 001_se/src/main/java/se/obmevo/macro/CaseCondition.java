/*
 * Holds one comparison as left operand text, a CaseEvaluator operator and right operand text;
 * nothing here evaluates it.
 */
package se.obmevo.macro;

public class CaseCondition {
	/** The condition evaluator. */
	private CaseEvaluator		mevaluator;
	/** The left condition. */
	private String				mstrLeftCondition;
	/** The right condition. */
	private String				mstrRightCondition;
	
	/**
	 * Stores the arguments as given, without null checks.
	 */
	public CaseCondition(String strLeftCondition, CaseEvaluator evaluator, String strRightCondition) {
		setLeftCondition(strLeftCondition);
		setRightCondition(strRightCondition);
		setEvaluator(evaluator);
	}

	public CaseEvaluator getEvaluator() { return mevaluator; }
	public String getLeftCondition() { return mstrLeftCondition; } 
	public String getRightCondition() { return mstrRightCondition; }
	public void setEvaluator(CaseEvaluator eval) { mevaluator = eval; }
	public void setLeftCondition(String strCondition) { mstrLeftCondition = strCondition; }
	public void setRightCondition(String strCondition) { mstrRightCondition = strCondition; }
	
	
	/**
	 * Renders as 'left op right', e.g. 'a >= b'; any null part prints as 'null'.
	 */
	public String toString() {
		return new StringBuilder(String.valueOf(getLeftCondition())).append(" ").append(getEvaluator()).append(" ").append(getRightCondition()).toString();
	}
}
