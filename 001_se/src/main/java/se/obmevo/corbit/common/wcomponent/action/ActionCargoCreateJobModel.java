/*
 * Workflow action model that declares property key names for creating a job on a server, including
 * options for email attachments, empty jobs and sending files; beyond that it adds only a fixed
 * class ID.
 */
package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionCargoCreateJobModel extends AWorkflowActionModel {

	/**
	 * Default ID needed for Serializable class
	 */
	private static final long serialVersionUID = 1L;
	public static final String PROP_COLLECT_EMAIL_ATTACHMENTS = ".collectEmailAttachments";
	public static final String PROP_CREATE_EMPTY_JOB = ".createEmptyJob";
	public static final String PROP_CARGO_SERVER = ".cargoServer";
	public static final String PROP_CARGO_LOGIN = ".cargoLogin";
	/**
	 * The password key here stays in the dotted form, with no step that moves it, unlike the
	 * add-file-to-job model.
	 */
	public static final String PROP_CARGO_PW = ".cargoPW";
	public static final String PROP_PROFILE_ID = ".profileID";
	public static final String PROP_SEND_FILES = ".sendFiles";
	public static final String PROP_PARAMETERS = ".parameters";
	public static final String PROP_IGNORE_CARGO_SERVER_ERRORS = "ignoreCargoServerErrors";

	@Override
	public String getClassID() {
		return "system.action.cargo.createJob";
	}
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}	
}
