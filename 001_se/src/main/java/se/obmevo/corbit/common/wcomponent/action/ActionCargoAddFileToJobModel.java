/*
 * Workflow action model that declares the property keys for adding a file to a job on a server,
 * and moves a stored password from an older key when the properties are checked.
 */
package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionCargoAddFileToJobModel extends AWorkflowActionModel {

	/**
	 * Default ID needed for Serializable class
	 */
	private static final long serialVersionUID = 1L;
	public static final String PROP_CARGO_SERVER = ".cargoServer";
	public static final String PROP_CARGO_LOGIN = ".cargoLogin";
	/**
	 * Unlike the other keys this one has no leading dot; it is the key the password is moved to
	 * below.
	 */
	public static final String P_CARGO_PW = "pw-cargo";
	public static final String PROP_RECOGNITION_JOB_ID = ".recognitionJobID";
	public static final String PROP_FILE_STATUS = ".fileStatus";
	public static final String PROP_FILE_LOCATION = ".fileLocation";
	public static final String PROP_JOB_PROPERTIES = ".parameters";
	public static final String PROP_FILE_PROPERTIES = ".fileParameters";
	public static final String PROP_IGNORE_CARGO_SERVER_ERRORS = "ignoreCargoServerErrors";

	@Override
	protected void checkModelPropertiesImpl() {
		String strOld = null;
		super.checkModelPropertiesImpl();

		// Converting old password field if old password property is present
		strOld = getModelProperty(".cargoPW", "");
		// The old value is copied only while the new key is still empty, so an existing password
		// is never overwritten, and the old key is removed in both cases. Example: old 'abc' with
		// the new key empty gives new 'abc'; old 'abc' with new 'xyz' keeps 'xyz' and drops 'abc'.
		if (strOld != null && strOld.length() > 0) {
			if (getModelProperty(P_CARGO_PW, "").isEmpty()) {
				// Move old password to the new password property
				getModelRealProperty(P_CARGO_PW).set(strOld);
			}
			// Remove old password property
			removeModelProperty(".cargoPW");
		}
		strOld = null;
	}
	@Override
	public String getClassID() {
		return "system.action.cargo.addFileToJob";
	}
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}	
}
