/*
 * Gives property-backed models a version number and two string IDs, all stored as model
 * properties: the VIID, which alone decides equality and serves as the UID, and the VCID, which
 * copies can share. Both IDs are generated and stored the first time they are read while missing.
 * The three copy methods clone through toXML and setXML on a new instance of the runtime class,
 * with silent mode on, and differ only in which IDs they renew.
 */
package com.pelbera;

import java.io.IOException;
import java.util.UUID;

/**
 * Super class for models supporting version and VIID.
 */
public abstract class AVersionModel extends APropertyModel implements
		IVersionModel {

	private static final long serialVersionUID = 1L;
	public static final String P_MOD_TIME = "modTime";
	public static final String P_VIID = "viid";
	public static final String P_VCID = "vcid";
	public static final String P_VERSION = "version";

	/*******************************************************************
	 * METHODS
	 ******************************************************************/

	@Override
	protected void checkModelPropertiesImpl() {
		super.checkModelPropertiesImpl();
		// Reading and writing back each value stores the default its getter supplies: a missing
		// VCID or VIID is generated, a missing time becomes the current time and a missing version
		// becomes 1.
		setModificationTime(getModificationTime());
		setVCID(getVCID());
		setVersion(getVersion());
		setVIID(getVIID());
	}

	@Override
	public IVersionModel createCopy() throws InstantiationException,
			IllegalAccessException, IOException {
		IVersionModel mod = null;
		// newInstance needs an accessible no-argument constructor on the concrete subclass;
		// without one it throws InstantiationException or IllegalAccessException.
		mod = getClass().newInstance();
		((AVersionModel) mod).setSilent(true);
		mod.setXML(this.toXML());
		// new Version & Version ID
		mod.setVCID(UUID.randomUUID().toString());
		mod.setVIID(UUID.randomUUID().toString());
		((AVersionModel) mod).setSilent(false);
		return mod;
	}

	@Override
	public AVersionModel createEditableCopy() {
		try {
			// save VCID
			String strVCID = getVCID();
			// create a new instance
			AVersionModel mod = (AVersionModel) createCopy();
			mod.setSilent(true);
			// but not a new version id
			mod.setVCID(strVCID);
			mod.setSilent(false);
			return mod;

		} catch (InstantiationException | IllegalAccessException
				| IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public IVersionModel createVersion() throws InstantiationException,
			IllegalAccessException, IOException {
		IVersionModel mod = null;
		mod = getClass().newInstance();
		((AVersionModel) mod).setSilent(true);
		mod.setXML(this.toXML());

		// create a new version ID
		mod.setVIID(UUID.randomUUID().toString());

		((AVersionModel) mod).setSilent(false);
		return mod;
	}

	/**
	 * 2 models are equals if they have the same VIID
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof IVersionModel) {
			// getVIID generates a VIID on either side if none is stored, so two models that had no
			// VIID compare unequal.
			if (((IVersionModel) obj).getVIID().equals(getVIID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @return modification time
	 */
	public long getModificationTime() {
		// With no stored value the current clock time is returned but not stored, so repeated
		// calls can differ until a time is set.
		return Long.parseLong(getModelProperty(P_MOD_TIME,
				System.currentTimeMillis() + ""));
	}

	@Override
	public String getUID() {
		return getVIID();
	}

	public String getVCID() {
		String strUID = getModelProperty(P_VCID, "");
		if (strUID.isEmpty()) {
			strUID = UUID.randomUUID().toString();
			// set the new ID
			setVCID(strUID);
		}
		return strUID;
	}

	public int getVersion() {
		return Integer.parseInt(getModelProperty(P_VERSION, "1"));
	}

	public String getVIID() {
		String strUID = getModelProperty(P_VIID, "");
		if (strUID.isEmpty()) {
			strUID = UUID.randomUUID().toString();
			// set the new ID
			setVIID(strUID);
		}
		return strUID;
	}

	@Override
	public void mergeEdited(IComparableSetupModel<?> mod) {
		// The VIID is saved before the merge and written back afterwards, so merged data never
		// changes this model's identity.
		String strVIID = getVIID();
		super.mergeEdited(mod);
		setVIID(strVIID);
		strVIID = null;
	}

	/**
	 * 
	 * @param lTime
	 *            modification time
	 */
	public void setModificationTime(long lTime) {
		setModelProperty(P_MOD_TIME, lTime + "");
	}

	/**
	 * set the UID of the object
	 * 
	 * @param strUID
	 */
	public void setUID(String strUID) {
		setVIID(strUID);
	}

	public void setVCID(String strID) {
		setModelProperty(P_VCID, strID);
	}

	/**
	 * 
	 * @param iVersion
	 *            versions below 1 remove the property
	 */
	public void setVersion(int iVersion) {
		setModelProperty(P_VERSION, iVersion < 1 ? null : iVersion + "");
	}

	public void setVIID(String strID) {
		setModelProperty(P_VIID, strID);
	}
}
