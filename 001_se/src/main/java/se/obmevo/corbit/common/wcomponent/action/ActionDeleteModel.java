/*
 * Workflow action model with class ID system.action.delete; it reports that running it removes the
 * original item.
 */
package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionDeleteModel extends AWorkflowActionModel {

	private static final long serialVersionUID = 1L;

	@Override
	public String getClassID() {
		return "system.action.delete";
	}

	@Override
	public boolean willRemoveOriginalItem() {
		return true;
	}
}
