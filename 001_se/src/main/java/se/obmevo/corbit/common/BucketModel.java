/*
 * Key/value pair kept as string model properties, plus a database ID and deleted flag for
 * IFTDatabaseModel persistence.
 */
package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;

public class BucketModel extends AVersionModel implements IFTDatabaseModel {
	private static final long	serialVersionUID	= 1L;

	public static final String P_DATABASE_DELETED = "databaseDeleted";
	public static final String P_DATABASE_ID = "databaseID";
	public static final String P_KEY = "key";
	public static final String P_VALUE = "value";

	public BucketModel() {}

	public BucketModel(String strKey, String strValue) {
		this();

		setKey(strKey);
		setValue(strValue);
	}

	/**
	 * DATABASE
	 */
	@Override
	public int getDatabaseID() {
		// Reads -1 when no ID is stored; non-numeric stored text throws NumberFormatException.
		return Integer.parseInt(getModelProperty(P_DATABASE_ID, "-1"));
	}

	public String getKey() {
		return getModelProperty(P_KEY, "");
	}

	public String getValue() {
		return getModelProperty(P_VALUE, "");
	}

	@Override
	public boolean isDatabaseDeleted() {
		// Only the exact text "true" counts as deleted.
		return "true".equals(getModelProperty(P_DATABASE_DELETED, "false"));
	}

	@Override
	public void setDatabaseDeleted(boolean fDeleted) {
		setModelProperty(P_DATABASE_DELETED, (fDeleted ? "true" : "false"));
	}

	@Override
	public void setDatabaseID(int iID) {
		// Negative IDs are stored as null instead of a number.
		setModelProperty(P_DATABASE_ID, (iID < 0 ? null : "" + iID));
	}

	public void setKey(String strKey) {
		setModelProperty(P_KEY, strKey);
	}

	public void setValue(String strValue) {
		setModelProperty(P_VALUE, strValue);
	}
}
