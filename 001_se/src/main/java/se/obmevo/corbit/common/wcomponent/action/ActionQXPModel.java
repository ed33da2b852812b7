package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

/**
 * A quark action data model.
 *
 */
public class ActionQXPModel extends AWorkflowActionModel {


	/** The serial version UID. */
	private static final long serialVersionUID = 1L;

	/**
	 * This ID must be unique among the action models.
	 */
	@Override
	public String getClassID() {
		return "system.action.quark";
	}

	/**
	 * This action leaves the original item in place.
	 */
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}
}
