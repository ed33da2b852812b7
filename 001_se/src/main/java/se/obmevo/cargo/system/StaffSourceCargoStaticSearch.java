/*
 * Holds a stored search filter as a source cell. The constructor passes every argument except the
 * ID and result limit through the setters, and the getters hand back the XML filter, name, display
 * flags, self-update schedule and maximum result count. Unlike the dynamic-source cells it reports
 * auto-search as enabled, so a grid may keep refreshing from its filter. Any blank UID is replaced
 * with a random UUID.
 */
package se.obmevo.cargo.system;

import java.util.UUID;

import se.obmevo.cargo.Schedule;

public class StaffSourceCargoStaticSearch implements StaffSourceCell {

	// Attributes
	static final long serialVersionUID = 64553522L;
	protected String mstrUID;
	protected String mstrName;
	protected String mstrXML;
	protected int miSystemID;
	protected boolean mfCheckFileLocation;
	protected boolean mfShowMissingFiles;
	protected boolean mfShowOutsideFirewall;
	protected Schedule mschdSelfUpdate;
	protected int miMaxResultCount;

	public StaffSourceCargoStaticSearch(String strUID, int iID, String strName, String strXML, boolean fCheckFileLocation,
			boolean fShowMissingFiles, boolean fShowOutsideFirewall, Schedule schdSelfUpdate, int iMaxResultCount) {
		setUID(strUID);
		miSystemID = iID;
		setSourceName(strName);
		setCellXML(strXML);
		setCheckFileLocation(fCheckFileLocation);
		setShowMissingFiles(fShowMissingFiles);
		setShowDataOutsideFirewall(fShowOutsideFirewall);
		setSelfUpdateSchedule(schdSelfUpdate);
		miMaxResultCount = iMaxResultCount;
	}

	public int getMaxResultCount() {
		return miMaxResultCount;
	}
	
	public String getSearchXML() {
		// A null filter is reported as an empty string, so callers never receive null here.
		return (mstrXML == null ? "" : mstrXML);
	}

	public Schedule getSelfUpdateSchedule() {
		return mschdSelfUpdate;
	}

	public String getSourceName() {
		return mstrName;
	}

	public int getSystemID() {
		return miSystemID;
	}

	public String getUID() {
		// Repairs a UID that is null or empty by generating a fresh random one, so this never
		// returns a blank value.
		if (mstrUID == null || mstrUID.length() < 1)
			resetUID();
		return mstrUID;
	}

	public boolean isAutoSearchEnabled() {
		return true;
	}

	public boolean isCheckingFileLocation() {
		return mfCheckFileLocation;
	}

	public boolean isEditable() {
		return true;
	}

	public boolean isShowingDataOutsideFirewall() {
		return mfShowOutsideFirewall;
	}

	public boolean isShowingMissingFiles() {
		return mfShowMissingFiles;
	}

	/**
	 * Replaces the UID unconditionally; because setUID never stores an empty value, the following
	 * getUID returns the new UUID.
	 */
	public String resetUID() {
		setUID(UUID.randomUUID().toString());
		return getUID();
	}

	public void setCellXML(String str) {
		mstrXML = str;
	}
	
	public void setCheckFileLocation(boolean f) {
		mfCheckFileLocation = f;
	}

	public void setSelfUpdateSchedule(Schedule schd) {
		mschdSelfUpdate = schd;
	}
	
	public void setShowDataOutsideFirewall(boolean f) {
		mfShowOutsideFirewall = f;
	}

	public void setShowMissingFiles(boolean f) {
		mfShowMissingFiles = f;
	}

	public void setSourceName(String str) {
		mstrName = str;
	}

	public void setUID(String strUID) {
		mstrUID = (strUID == null || strUID.length() < 1 ? UUID.randomUUID().toString() : strUID);
	}
	
	public String toString() {
		return getSourceName();
	}

}
