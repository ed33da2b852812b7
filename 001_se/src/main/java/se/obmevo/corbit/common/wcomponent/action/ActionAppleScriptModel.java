/*
 * Workflow action model holding one script text in the inherited model property store, under a
 * fixed class ID.
 */
package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionAppleScriptModel extends AWorkflowActionModel {

	/**
	 * Default ID needed for Serializable class
	 */
	private static final long serialVersionUID = 1L;
	public static final String PROP_SCRIPT = ".script";
	
	@Override
	public String getClassID() {
		return "system.action.appleScript";
	}
	/**
	 * Yields an empty string, not null, when no script has been stored.
	 */
	public String getScript() {
		return getModelProperty(PROP_SCRIPT,"");
	}
	public void setScript(String strScript) {
		setModelProperty(PROP_SCRIPT,strScript);
	}
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}	
}
