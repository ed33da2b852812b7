/*
 * Workflow action model that only declares property key names for attaching one file to another on
 * a server, plus a fixed class ID and a kept original item.
 */
package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionCargoAttachFileToFileModel extends AWorkflowActionModel {

	/**
	 * Default ID needed for Serializable class
	 */
	private static final long serialVersionUID = 1L;
	public static final String PROP_ATTACHMENT_PATH = ".attachmentPath";
	public static final String PROP_ATTACHMENT_NAME = ".attachmentName";
	public static final String PROP_CARGO_SERVER = ".cargoServer";
	public static final String PROP_CARGO_LOGIN = ".cargoLogin";
	public static final String PROP_CARGO_PW = ".cargoPW";
	public static final String PROP_RECOGNITION_FILE_NAME = ".recognitionFileName";
	/**
	 * The only key here without a leading dot, so its stored name follows a different form than
	 * its siblings.
	 */
	public static final String PROP_IGNORE_CARGO_SERVER_ERRORS = "ignoreCargoServerErrors";

	@Override
	public String getClassID() {
		return "system.action.cargo.attachFileToFile";
	}
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}	
}
