/*
 * Workflow action model declaring server connection keys plus file and job ID keys for a forced
 * update, with a fixed class ID.
 */
package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionCargoForceUpdateModel extends AWorkflowActionModel {

	/**
	 * Default ID needed for Serializable class
	 */
	private static final long serialVersionUID = 1L;
	public static final String PROP_CARGO_SERVER = ".cargoServer";
	public static final String PROP_CARGO_LOGIN = ".cargoLogin";
	public static final String PROP_CARGO_PW = ".cargoPW";
	/**
	 * The two ID keys have no leading dot, unlike the three connection keys above.
	 */
	public static final String PROP_FILE_ID = "fileID";
	public static final String PROP_JOB_ID = "jobID";

	@Override
	public String getClassID() {
		return "system.action.cargo.forceUpdate";
	}
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}	
}
