/*
 * Tree node for a detail view filter, identified by an integer filter ID stored as a property, and
 * allowed to hold children.
 */
package se.obmevo.cargo.system;

public class DetailViewFilterModel extends ADetailViewModel {
	// -----------------------------------------------------------------------
	// PUBLIC DATABASE CONSTANTS
	// -----------------------------------------------------------------------

	static final long serialVersionUID = 1L;
	public static final String PROP_FILTER_ID = "filterID";

	public DetailViewFilterModel() {
	}

	public DetailViewFilterModel(int iFilterID) {
		super();
		setFilterID(iFilterID);
	}

	/**
	 * Indicate that this model can have children.
	 */
	@Override
	public boolean canHaveChildren() {
		return true;
	}

	public int getFilterID() {
		// An unset ID reads as -1, so a model built with no ID is named "Filter -1".
		return getProperty(PROP_FILTER_ID, -1);
	}

	@Override
	public String getName() {
		return new StringBuilder("Filter ").append(getFilterID()).toString();
	}

	@Override
	public String getTreeType() {
		return "filter";
	}

	public void setFilterID(int iFilterID) {
		setProperty(PROP_FILTER_ID, iFilterID);
	}

	@Override
	public String toString() {
		// Shows only the ID, for example 7, while getName gives "Filter 7".
		return new StringBuilder().append(getFilterID()).toString();
	}
}
