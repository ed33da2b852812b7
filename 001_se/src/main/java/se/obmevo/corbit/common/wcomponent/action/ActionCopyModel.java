/*
 * Workflow action model with three on/off options for copying, each stored as the text 'true' or
 * 'false' in the inherited property store and read back through paired getters and setters.
 */
package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionCopyModel extends AWorkflowActionModel {

	/**
	 * Default ID needed for Serializable class
	 */
	private static final long serialVersionUID = 1L;
	public static final String PROP_IGNORE_IF_SAME = "ignoreIfSame";
	public static final String PROP_CREATE_LINK = "createLink";
	public static final String PROP_SET_MODIFICATION_TIME = "setModTime";

	@Override
	public String getClassID() {
		return "system.action.copy";
	}
	public boolean isCreatingLink() {
		// Only the exact text 'true' reads as enabled; a missing key falls back to 'false', and
		// any other stored text such as 'TRUE' also reads as disabled. The next two getters follow
		// the same rule.
		return "true".equals(getModelProperty(PROP_CREATE_LINK, "false"));
	}
	public boolean isIgnoreIfSame() {
		return "true".equals(getModelProperty(PROP_IGNORE_IF_SAME, "false"));
	}
	public boolean isSetModificationTime() {
		return "true".equals(getModelProperty(PROP_SET_MODIFICATION_TIME, "false"));
	}
	public void setCreateLink(boolean fEnabled) {
		setModelProperty(PROP_CREATE_LINK, fEnabled ? "true" : "false");
	}
	public void setIgnoreIfSame(boolean fEnabled) {
		setModelProperty(PROP_IGNORE_IF_SAME, fEnabled ? "true" : "false");
	}
	public void setModificationTime(boolean fEnabled) {
		setModelProperty(PROP_SET_MODIFICATION_TIME, fEnabled ? "true" : "false");
	}
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}
}
