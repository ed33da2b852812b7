/*
 * Named leaf node for a preview in a detail view tree. It cannot take children, its tree item
 * cannot be edited, and its text is the stored name, or an empty string when unset.
 */
package se.obmevo.cargo.system;

public class DetailViewPreviewModel 
	extends ADetailViewModel {
	
	// -----------------------------------------------------------------------
	// PUBLIC DATABASE CONSTANTS
	// -----------------------------------------------------------------------
	/**
	 * Define the serialiable ID
	 */
	static final long serialVersionUID = 1L;
	public static final String PROP_NAME = "name";

	public DetailViewPreviewModel() {
	}

	public DetailViewPreviewModel(String strName) {
		super();
		setName(strName);
	}

	@Override
	public boolean canHaveChildren() {
		return false;
	}

	@Override
	public String getName() {
		return getProperty(PROP_NAME, "");
	}

	@Override
	public String getTreeType() {
		return "preview";
	}

	@Override
	public boolean isTreeItemEditable() {
		return false;
	}

	public void setName(String strName) {
		setProperty(PROP_NAME, strName);
	}

	@Override
	public String toString() {
		return getName();
	}
}
