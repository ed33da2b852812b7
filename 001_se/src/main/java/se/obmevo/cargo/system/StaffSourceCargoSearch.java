/*
 * Represents a dynamic cargo source as a source cell by system ID: the constructor looks the ID up
 * in the list LUtil holds under "Cargo.source.cargo" and keeps the matching CargoDynamicSource,
 * whose name then serves as this cell's name. The cell has no search XML of its own, never
 * auto-searches and ignores renaming. Its UID is never left blank, since setUID and getUID both
 * substitute a random UUID.
 */
package se.obmevo.cargo.system;

import java.util.List;
import java.util.UUID;

import se.obmevo.cargo.Schedule;
import se.obmevo.core.LUtil;

public class StaffSourceCargoSearch implements StaffSourceCell {

	// Attributes
	static final long serialVersionUID = 1L;
	protected String mstrUID;
	protected int miID;
	protected CargoDynamicSource msource;
	protected Schedule mschdSelfUpdate;

	public StaffSourceCargoSearch(String strUID, int iID, Schedule schdSelfUpdate) {
		setUID(strUID);
		miID = iID;
		// A null list leaves iM at 0, so no lookup runs and msource stays null, which makes
		// getSourceName return an empty string. With duplicate IDs the first match wins.
		List<CargoDynamicSource> v = (List<CargoDynamicSource>)LUtil.get("Cargo.source.cargo");
		int iM = (v==null ? 0 : v.size()), i;
		for (i=0; i<iM; ++i) {
			if (v.get(i).getSystemID() == miID) {
				msource = v.get(i);
				break;
			}
		}
		setSelfUpdateSchedule(schdSelfUpdate);
	}
	
	public CargoDynamicSource getExternalSource() {
		return msource;
	}
	
	public String getSearchXML() {
		return "";
	}

	public Schedule getSelfUpdateSchedule() {
		return mschdSelfUpdate;
	}

	public String getSourceName() {
		return (msource == null ? "" : msource.getSourceName());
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

	public void setSelfUpdateSchedule(Schedule schd) {
		mschdSelfUpdate = schd;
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
