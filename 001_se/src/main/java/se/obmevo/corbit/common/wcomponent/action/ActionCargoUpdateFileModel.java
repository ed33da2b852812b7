/*
 * Workflow action model that declares the property keys for updating a file on a server, including
 * whether to add it when missing and whether to refresh its thumbnail. It defines no accessors of
 * its own; besides the keys it only gives a fixed class ID and keeps the original item.
 */
package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionCargoUpdateFileModel extends AWorkflowActionModel {

	/**
	 * Default ID needed for Serializable class
	 */
	private static final long serialVersionUID = 1L;
	public static final String PROP_CARGO_SERVER = ".cargoServer";
	public static final String PROP_CARGO_LOGIN = ".cargoLogin";
	public static final String PROP_CARGO_PW = ".cargoPW";
	public static final String PROP_RECOGNITION_FILE_NAME = ".recognitionFileName";
	public static final String PROP_RECOGNITION_FILE_ID = ".recognitionFileID";
	public static final String PROP_ADD_FILE_IF_MISSING = ".addFileIfMissing";
	/**
	 * This key and the next differ only by the leading dot, so code that reads or writes either
	 * must use the exact string; this class does no conversion between them.
	 */
	public static final String DEPRECATED_PROP_ACTION_CREATE_FILE = ".addFileActionID";
	public static final String PROP_ACTION_CREATE_FILE_ID = "addFileActionID";
	public static final String PROP_FILE_STATUS = ".fileStatus";
	public static final String PROP_FILE_REAL_LOCATION = ".fileRealLocation";
	public static final String PROP_FILE_LOCATION = ".fileLocation";
	/** If old thumbnail should be updated or it should be left as it is */
	public static final String PROP_FILE_UPDATE_THUMBNAIL = ".updateThumbnail";
	public static final String PROP_JOB_PROPERTIES = ".parameters";
	public static final String PROP_FILE_PROPERTIES = ".fileParameters";
	public static final String PROP_IGNORE_CARGO_SERVER_ERRORS = "ignoreCargoServerErrors";

	@Override
	public String getClassID() {
		return "system.action.cargo.updateFile";
	}
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}	
}
