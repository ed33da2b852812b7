/*
 * Names the workflow component categories, including undefined, and maps each to its lowercase
 * text form.
 */
package se.obmevo.corbit.common;

public enum WorkflowComponentCategoryType {

	// members

	SOURCE("source"), FILTER("filter"), ACTION("action"), UNDEFINED("undefined");

	/**
	 * Text that matches no category returns null rather than UNDEFINED, and a null argument throws
	 * NullPointerException.
	 */
	public static WorkflowComponentCategoryType getCategoryType(String strCat) {
		switch (strCat) {
		case "source":
			return SOURCE;

		case "filter":
			return FILTER;

		case "action":
			return ACTION;

		case "undefined":
			return UNDEFINED;
		}

		return null;
	}

	// constructors

	private WorkflowComponentCategoryType(String strCat) {

		this.mstrCat = strCat;
	}

	// +getter/+setter

	/**
	 * @return the mstrCat
	 */
	public String getCategory() {
		return mstrCat;
	}

	// properties

	private String mstrCat;
}
