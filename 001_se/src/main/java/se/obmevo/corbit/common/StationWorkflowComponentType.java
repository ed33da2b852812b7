/*
 * Names the three kinds of station workflow component and maps each to its lowercase text form.
 */
package se.obmevo.corbit.common;

public enum StationWorkflowComponentType {
	SOURCE("source"), FILTER("filter"), ACTION("action");

	/**
	 * Any other text yields null, and a null argument throws NullPointerException from the string
	 * switch.
	 */
	public static StationWorkflowComponentType getType(String strValue) {
		switch (strValue) {
		case "source":
			return StationWorkflowComponentType.SOURCE;
		case "filter":
			return StationWorkflowComponentType.FILTER;
		case "action":
			return StationWorkflowComponentType.ACTION;
		}

		return null;
	}

	private StationWorkflowComponentType(String strValue) {
		mstrValue = strValue;
	}

	public String getValue() {
		return mstrValue;
	}

	private String mstrValue;
}
