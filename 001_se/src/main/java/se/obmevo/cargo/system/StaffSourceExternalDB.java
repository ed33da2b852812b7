/*
 * Wraps an external database source as a source cell. The constructor finds the ExternalDBSource
 * with a matching system ID in the list LUtil holds under "Cargo.source.external", and the cell
 * borrows its name, or an empty name when nothing matched. Search XML stays empty, auto-search is
 * off and renaming is ignored.
 */
package se.obmevo.cargo.system;

import java.util.List;
import java.util.UUID;

import se.obmevo.core.LUtil;

public class StaffSourceExternalDB implements StaffSourceCell {

	// Attributes
	static final long serialVersionUID = 645522L;
	protected String mstrUID;
	protected int miID;
	protected ExternalDBSource msourceDB;

	public StaffSourceExternalDB(String strUID, int iID) {
		setUID(strUID);
		miID = iID;
		List<ExternalDBSource> v = (List<ExternalDBSource>)LUtil.get("Cargo.source.external");
		// With no list stored, iM is 0 and msourceDB stays null; the first entry with the ID is
		// kept.
		int iM = (v==null ? 0 : v.size()), i;
		for (i=0; i<iM; ++i) {
			if (v.get(i).getSystemID() == miID) {
				msourceDB = v.get(i);
				break;
			}
		}
	}
	
	public ExternalDBSource getExternalSource() {
		return msourceDB;
	}
	
	public String getSearchXML() {
		return "";
	}

	public String getSourceName() {
		return (msourceDB == null ? "" : msourceDB.getSourceName());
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
		return true;
	}

	@Override
	public int getSystemID() {
		return miID;
	}

	public String resetUID() {
		setUID(UUID.randomUUID().toString());
		return getUID();
	}

	public void setSourceName(String str) {
		// Not supported
	}

	public void setUID(String strUID) {
		mstrUID = (strUID == null || strUID.length() < 1 ? UUID.randomUUID().toString() : strUID);
	}
	
	public String toString() {
		return getSourceName();
	}
}
