package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.IFTPPropertyModel;

/**
 * FTP, FTPS and SFTP upload action model: the connection, the server folder to upload to and how
 * the upload is done. All settings are string model properties, booleans stored as "true"/"false".
 */
public class ActionFTPModel extends AWorkflowActionModel implements IFTPPropertyModel {
	private static final long serialVersionUID = 1L;
	public static final String P_IGNORE_FILE_SIZE_CHECK = "ignoreFileSizeCheck";
	public static final String P_IGNORE_SURROUNDING_SOURCE_FOLDER = "ignoreSurroundingSourceFolder";

	@Override
	public String getClassID() {
		return "system.action.ftp";
	}

	public boolean isIgnoringFileSizeCheck() {
		return "true".equals(getModelProperty(P_IGNORE_FILE_SIZE_CHECK, "false"));
	}

	public boolean isIgnoringSurroundingSourceFolder() {
		return "true".equals(getModelProperty(P_IGNORE_SURROUNDING_SOURCE_FOLDER, "false"));
	}

	public void setIgnoreFileSizeCheck(boolean fIgnore) {
		setModelProperty(P_IGNORE_FILE_SIZE_CHECK, fIgnore ? "true" : "false");
	}

	public void setIgnoreSurroundingSourceFolder(boolean fIgnore) {
		setModelProperty(P_IGNORE_SURROUNDING_SOURCE_FOLDER, fIgnore ? "true" : "false");
	}

	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}
}
