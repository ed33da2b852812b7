package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

/**
 * Workflow action with class ID "system.action.feedbackUpload"; the original item is kept after
 * it runs.
 */
public class ActionFeedbackUploadModel extends AWorkflowActionModel {

	private static final long serialVersionUID = 1L;

	@Override
	public String getClassID() {
		return "system.action.feedbackUpload";
	}

	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}
}
