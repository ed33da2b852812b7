/*
 * Workflow action model with class ID system.action.emailCopy that keeps the original item and
 * declares a folder property key.
 */
package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionEmailCopyModel extends AWorkflowActionModel {

	private static final long serialVersionUID = 1L;
	public static final String PROP_FOLDER = ".folder";

	@Override
	public String getClassID() {
		return "system.action.emailCopy";
	}

	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}
}
