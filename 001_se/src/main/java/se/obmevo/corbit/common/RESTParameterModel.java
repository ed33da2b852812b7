package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;

/**
 * Key/value pair of a REST parameter, with a flag marking it as a file upload.
 */
public class RESTParameterModel
	extends AVersionModel
	implements IFTDatabaseModel
{
	private static final long serialVersionUID = 1L;

	public final static String P_DATABASE_DELETED = "databaseDeleted";
	public final static String P_DATABASE_ID = "databaseID";

	public final static String P_KEY = "key";
	public final static String P_VALUE = "value";
	public final static String P_FILE_UPLOAD = "fileUpload";

	public RESTParameterModel()
	{
	}

	/**
	 * The upload flag is always written here, so false is stored explicitly rather than left
	 * unset.
	 */
	public RESTParameterModel(
		String	strKey,
		String	strValue,
		boolean	fFileUpload)
	{
		this();
		setKey(strKey);
		setValue(strValue);
		setFileUpload(fFileUpload);
	}

	public int getDatabaseID()
	{
		// Integer.parseInt throws NumberFormatException if the stored id is not numeric. An unset
		// id reads as -1.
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
		return "true".equals(getModelProperty(P_DATABASE_DELETED, "false"));
	}

	/**
	 * If the parameter is to be seen as a file upload
	 */
	public boolean isFileUpload()
	{
		// Only the exact string "true" marks an upload. Unset or any other value means a plain
		// parameter.
		return "true".equals(getModelProperty(P_FILE_UPLOAD, "false"));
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
		// Negative ids are written as null, so a negative number is never stored as an id.
		setModelProperty(P_DATABASE_ID, iID < 0 ? null : "" + iID);
	}

	/**
	 * Should be set to true if the parameter is a file that will be uploaded
	 *
	 * @param fSet if to set to file upload
	 */
	public void setFileUpload(boolean fSet)
	{
		setModelProperty(P_FILE_UPLOAD, (fSet ? "true" : "false"));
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
