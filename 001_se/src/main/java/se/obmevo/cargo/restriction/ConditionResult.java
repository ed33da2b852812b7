package se.obmevo.cargo.restriction;

/**
 * <p>Result from {@link ICargoSearchCondition#checkCondition(Job)} and {@link ICargoSearchCondition#checkCondition(Job, CargoFile)}.</p>
 */
public enum ConditionResult {
	/**
	 * <p>The data to which you passed in above mentioned methods pass the requirements.</p>
	 */
	PASS,
	/**
	 * <p>The data to which you passed in above mentioned methods not pass the requirements.</p>
	 */
	NO_PASS,
	/**
	 * <p>The data to which you passed in above mentioned methods is null values or invalid values.</p>
	 */
	IGNORED;
}
