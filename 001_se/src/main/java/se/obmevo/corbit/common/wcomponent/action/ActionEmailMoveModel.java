package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

/**
 * Workflow action with class ID "system.action.emailMove"; the e-mail is moved, so the original
 * item is removed after it runs.
 */
public class ActionEmailMoveModel extends AWorkflowActionModel {

	private static final long serialVersionUID = 1L;

	@Override
	public String getClassID() {
		return "system.action.emailMove";
	}

	@Override
	public boolean willRemoveOriginalItem() {
		return true;
	}
}
