package se.obmevo.corbit.common;

public enum WorkflowActionSourceType {

	// members

	DEFAULT("default"), EXTERNAL_FILE("externalFile");

	/**
	 * Parse the given value returning a valid value.
	 * 
	 * @param strValue
	 * @return the matching <code>WorkflowActionSourceType</code> or <code>null</code> if no value matches
	 */
	public static WorkflowActionSourceType parse(String strValue) {
		// Throws NullPointerException for null input because switch on a String dereferences it.
		switch (strValue) {
		case "externalFile":
			return EXTERNAL_FILE;

		case "default":
			return DEFAULT;
		}

		return null;
	}

	// constructors

	private WorkflowActionSourceType(String strValue) {

		this.mstrValue = strValue;
	}

	// +getter/+setter

	/**
	 * @return the mstrValue
	 */
	public String getValue() {
		return mstrValue;
	}

	// properties

	private String mstrValue;

}
