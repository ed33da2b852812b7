/*
 * Leaf separator in a detail view tree whose title is stored as a property. The title gives both
 * its display text and its name.
 */
package se.obmevo.cargo.system;

public class DetailViewSeparatorModel 
	extends ADetailViewModel {
	// -----------------------------------------------------------------------
	// PUBLIC DATABASE CONSTANTS
	// -----------------------------------------------------------------------
	/**
	 * Define the serialiable ID
	 */
	static final long serialVersionUID = 1L;
	public static final String PROP_TITLE = "title";

	public DetailViewSeparatorModel() {
	}
	
	public DetailViewSeparatorModel(String strTitle) {
		super();
		setTitle(strTitle);
	}
	

	@Override
	public boolean canHaveChildren() {
		return false;
	}
	
	@Override
	public String getName() {
		// Title Totals gives "Separator - Totals", while toString returns only "Totals"; an unset
		// title gives "Separator - ".
		return new StringBuilder().append("Separator - ").append(getTitle()).toString();
	}
	
	public String getTitle() {
		return getProperty(PROP_TITLE, "");
	}

	@Override
	public String getTreeType() {
		return "separator";
	}

	public void setTitle(String strTitle) {
		setProperty(PROP_TITLE, strTitle);
	}

	@Override
	public String toString() {
		return getTitle();
	}
}
