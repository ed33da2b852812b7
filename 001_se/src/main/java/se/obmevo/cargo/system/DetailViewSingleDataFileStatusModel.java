/*
 * Read-only single-data entry with a fixed name; the label is its only setting.
 */
package se.obmevo.cargo.system;

public class DetailViewSingleDataFileStatusModel extends ADetailViewSingleDataModel {
	// -----------------------------------------------------------------------
	// PUBLIC DATABASE CONSTANTS
	// -----------------------------------------------------------------------

	static final long serialVersionUID = 1L;

	public DetailViewSingleDataFileStatusModel() {
	}

	public DetailViewSingleDataFileStatusModel(String strLabel) {
		// Editable, multi-line, link display and quick view are all fixed to false, and max lines
		// to 1.
		super(strLabel, false, false, 1, false, false);
	}

	@Override
	public String getName() {
		return "File status";
	}
}
