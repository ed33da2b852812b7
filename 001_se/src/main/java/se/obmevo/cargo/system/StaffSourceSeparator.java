/*
 * A divider entry among source cells that carries only a UID. It has an empty name and search XML,
 * system ID -1, is neither editable nor auto-searching, and ignores renaming. Blank UIDs are
 * replaced by random UUIDs.
 */
package se.obmevo.cargo.system;

import java.util.UUID;

public class StaffSourceSeparator implements StaffSourceCell {

	// Attributes
	static final long serialVersionUID = 63553522L;
	protected String mstrUID;

	public StaffSourceSeparator(String strUID) {
		setUID(strUID);
	}
	
	public String getSearchXML() {
		return "";
	}

	public String getSourceName() {
		return "";
	}

	public int getSystemID() {
		return -1;
	}
	
	public String getUID() {
		if (mstrUID == null || mstrUID.length() < 1)
			resetUID();
		return mstrUID;
	}

	public boolean isAutoSearchEnabled() {
		return false;
	}

	public boolean isEditable() {
		return false;
	}

	public String resetUID() {
		setUID(UUID.randomUUID().toString());
		return getUID();
	}

	public void setSourceName(String str) {
		// Not supported
	}
	
	/**
	 * Null or empty input yields a random UUID, so a separator always ends up with a UID.
	 */
	public void setUID(String strUID) {
		mstrUID = (strUID == null || strUID.length() < 1 ? UUID.randomUUID().toString() : strUID);
	}
	
}
