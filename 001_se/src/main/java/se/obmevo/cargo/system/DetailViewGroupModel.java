/*
 * Named tree node for a group in a detail view. It accepts any child the base model accepts except
 * another group, so groups cannot nest.
 */
package se.obmevo.cargo.system;

import se.obmevo.core.ITreeSetupNode;

public class DetailViewGroupModel extends ADetailViewModel {
	// -----------------------------------------------------------------------
	// PUBLIC DATABASE CONSTANTS
	// -----------------------------------------------------------------------
	/**
	 * Define the serialiable ID
	 */
	static final long serialVersionUID = 1L;
	public static final String PROP_NAME = "name";

	public DetailViewGroupModel() {
	}

	public DetailViewGroupModel(String strName) {
		super();
		setName(strName);
	}

	@Override
	public boolean canHaveChild(ITreeSetupNode aChild) {
		// Both checks must pass: the base model's rule first, then the group exclusion, so a
		// separator is accepted only if ADetailViewModel also allows it.
		if (super.canHaveChild(aChild)) {
			if (!(aChild instanceof DetailViewGroupModel)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String getTreeType() {
		return "group";
	}
	
	@Override
	public String getName() {
		// An unset name reads as the empty string.
		return getProperty(PROP_NAME, "");
	}

	public void setName(String strName) {
		setProperty(PROP_NAME, strName);
	}

	@Override
	public String toString() {
		return getName();
	}
}
