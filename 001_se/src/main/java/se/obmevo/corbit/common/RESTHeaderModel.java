/*
 * Stores one REST header as a key/value pair in the inherited string property store, together with
 * a database id and deleted flag that are also kept as strings and parsed back by the getters.
 */
package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;

public class RESTHeaderModel
	extends AVersionModel
	implements IFTDatabaseModel
{
	private static final long serialVersionUID = 1L;

	public final static String P_DATABASE_DELETED = "databaseDeleted";
	public final static String P_DATABASE_ID = "databaseID";

	public final static String P_KEY = "key";
	public final static String P_VALUE = "value";

	public RESTHeaderModel()
	{
	}

	public RESTHeaderModel(
		String	strKey,
		String	strValue)
	{
		this();
		setKey(strKey);
		setValue(strValue);
	}

	public int getDatabaseID()
	{
		// An unset id reads as -1, and a stored value that is not an integer makes
		// Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(getModelProperty(P_DATABASE_ID, "-1"));
	}

	public String getKey()
	{
		return getModelProperty(P_KEY, "");
	}

	public String getValue()
	{
		return getModelProperty(P_VALUE, "");
	}

	public boolean isDatabaseDeleted()
	{
		// Only the exact string "true" counts, so "TRUE" reads as false.
		return "true".equals(getModelProperty(P_DATABASE_DELETED, "false"));
	}

	/**
	 * @param fDeleted set deleted
	 */
	public void setDatabaseDeleted(boolean fDeleted)
	{
		setModelProperty(P_DATABASE_DELETED, (fDeleted ? "true" : "false"));
	}

	@Override
	public void setDatabaseID(int iID)
	{
		// A negative id is stored as null instead of digits, while 7 is stored as "7".
		setModelProperty(P_DATABASE_ID, iID < 0 ? null : "" + iID);
	}

	public void setKey(String strKey)
	{
		setModelProperty(P_KEY, strKey);
	}

	public void setValue(String str)
	{
		setModelProperty(P_VALUE, str);
	}
}
