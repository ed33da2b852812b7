/*
 * Keeps a single execution time as a plain, non-XML string data property and uses it as its
 * display text.
 */
package se.obmevo.cargo.system;

import se.obmevo.core.SystemData;

public class ConditionalExecutionModel 
	extends SystemData {

	// -----------------------------------------------------------------------
	// PUBLIC DATABASE CONSTANTS
	// -----------------------------------------------------------------------

	static final long serialVersionUID = 1L;

	public static final String PROP_EXECUTION_TIME = "executionTime";

	public ConditionalExecutionModel() {
		super();
	}

	public ConditionalExecutionModel(int iID) {
		super(iID);
	}

	public String getExecutionTime() {
		return getDataProperty(PROP_EXECUTION_TIME);
	}

	public void setExecutionTime(String strExecutionTime) {
		setDataProperty(PROP_EXECUTION_TIME, strExecutionTime, false);
	}

	@Override
	public String toString() {
		// Returns the stored time unchanged, so an unset time gives whatever getDataProperty
		// returns for a missing key.
		return getExecutionTime();
	}
}
