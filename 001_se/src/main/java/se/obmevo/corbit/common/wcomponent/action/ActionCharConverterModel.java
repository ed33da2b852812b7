/*
 * Workflow action model holding one property key, for a conversion list, and a fixed class ID; it
 * adds no accessors or conversion logic itself.
 */
package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionCharConverterModel extends AWorkflowActionModel {

	/**
	 * Default ID needed for Serializable class
	 */
	private static final long serialVersionUID = 1L;
	public static final String PROP_CONVERSION_LIST = ".conversionList";

	@Override
	public String getClassID() {
		return "system.action.charConverter";
	}
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}	
}
