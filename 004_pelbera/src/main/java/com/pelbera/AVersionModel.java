/*
 * Version-aware property model that keeps four properties: modification time, version number, a
 * chain ID (VCID) and an instance ID (VIID). Copies are made by creating the runtime class anew,
 * loading the source's XML into it, then reassigning IDs. createCopy starts a new chain, while
 * createVersion and createEditableCopy keep the chain and get a new instance ID. Identity in
 * equals and getUID rests on the VIID alone.
 */
package com.pelbera;

import java.io.IOException;
import java.util.UUID;

/**
 * <p>
 * A base class to be extended for versionable models used in the Pelbera
 * architecture.<br>
 *
 */
public abstract class AVersionModel extends APropertyModel implements IVersionModel
{
	private static final long serialVersionUID = 1L;

	/**
	 * The model property key for model modification time.
	 */
	public static final String P_MOD_TIME = "modTime";
	/**
	 * The model property key for the VCID.
	 */
	public static final String P_VCID = "vcid";
	/**
	 * The model property key for the version.
	 */
	public static final String P_VERSION = "version";
	/**
	 * The model property key for the VIID.
	 */
	public static final String P_VIID = "viid";

	@Override
	protected void checkModelPropertiesImpl()
	{
		super.checkModelPropertiesImpl();

		// Each getter supplies a default when nothing is stored (current time, 1, fresh UUIDs), so
		// writing the value back stores that default.
		this.setModificationTime(this.getModificationTime());
		this.setVCID(this.getVCID());
		this.setVersion(this.getVersion());
		this.setVIID(this.getVIID());
	}

	@Override
	public AVersionModel createCopy() throws InstantiationException, IllegalAccessException, IOException
	{
		AVersionModel	mod = null;

		// The runtime class needs a public no-argument constructor, or newInstance throws.
		mod = (AVersionModel)this.getClass().newInstance();
		mod.setSilent(true);
		mod.setXML(this.toXML());
		// Both IDs are replaced, so the copy begins its own chain.
		mod.setVCID(UUID.randomUUID().toString());
		mod.setVIID(UUID.randomUUID().toString());
		mod.setSilent(false);

		return mod;
	}

	@Override
	public AVersionModel createEditableCopy()
	{
		try
		{
			// The source's chain ID is put back on the copy after createCopy replaced it, while
			// the copy keeps its new VIID.
			String strVCID = this.getVCID();
			AVersionModel mod = this.createCopy();
			
			mod.setSilent(true);
			mod.setVCID(strVCID);
			mod.setSilent(false);
			
			return mod;
		}
		catch (InstantiationException | IllegalAccessException | IOException e)
		{
			e.printStackTrace();
		}

		// Reached only when copying threw.
		return null;
	}

	@Override
	public IVersionModel createVersion() throws InstantiationException, IllegalAccessException, IOException
	{
		IVersionModel	mod = null;

		mod = (IVersionModel)this.getClass().newInstance();
		((AVersionModel)mod).setSilent(true);
		mod.setXML(this.toXML());
		mod.setVIID(UUID.randomUUID().toString());
		((AVersionModel)mod).setSilent(false);

		return mod;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Any IVersionModel with the same VIID is equal, whatever its other properties, so two
		// versions of one chain are not equal.
		if (obj != null && obj instanceof IVersionModel && ((IVersionModel)obj).getVIID().equals(this.getVIID()))
			return true;

		return false;
	}

	@Override
	public long getModificationTime()
	{
		// With no stored value this returns the current time, so an unset model gives a different
		// result on each call.
		return Long.parseLong(this.getModelProperty(P_MOD_TIME, System.currentTimeMillis() + ""));
	}

	@Override
	public String getUID()
	{
		return this.getVIID();
	}

	@Override
	public String getVCID()
	{
		// Generated on first read and stored, so this getter can change the model.
		String strUID = this.getModelProperty(P_VCID, "");
		
		if (strUID.isEmpty())
		{
			strUID = UUID.randomUUID().toString();
			this.setVCID(strUID);
		}
		
		return strUID;
	}

	@Override
	public int getVersion()
	{
		return Integer.parseInt(this.getModelProperty(P_VERSION, "1"));
	}

	@Override
	public String getVIID()
	{
		String strUID = this.getModelProperty(P_VIID, "");
		
		if (strUID.isEmpty())
		{
			strUID = UUID.randomUUID().toString();
			this.setVIID(strUID);
		}
		
		return strUID;
	}

	@Override
	public void mergeEdited(IComparableSetupModel<?> mod)
	{
		// Saved before the merge and written back after it, so merged values cannot change this
		// model's instance ID.
		String strVIID = this.getVIID();

		super.mergeEdited(mod);

		// Prevent VIID from change:
		this.setVIID(strVIID);
		strVIID = null;
	}

	@Override
	public void setModificationTime(long lTime)
	{
		this.setModelProperty(P_MOD_TIME, lTime + "", false);
	}

	@Override
	public void setUID(String strUID)
	{
		this.setVIID(strUID);
	}

	@Override
	public void setVCID(String strID)
	{
		this.setModelProperty(P_VCID, strID, false);
	}

	@Override
	public void setVersion(int iVersion)
	{
		// Values below 1 pass null instead of a number, and getVersion falls back to 1 when no
		// value is stored.
		this.setModelProperty(P_VERSION, iVersion < 1 ? null : (iVersion + ""), false);
	}

	@Override
	public void setVIID(String strID)
	{
		this.setModelProperty(P_VIID, strID, false);
	}
}
