/*
 * Workflow action model with no properties of its own: it supplies a fixed class ID and reports
 * that the original item is kept.
 */
package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionAdPointModel extends AWorkflowActionModel {

	/**
	 * Default ID needed for Serializable class
	 */
	private static final long serialVersionUID = 1L;
	@Override
	public String getClassID() {
		return "system.action.adPoint";
	}
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}	
}
