/*
 * Workflow action model declaring keys for a server address, port and channel, with a fixed class
 * ID; it keeps the original item.
 */
package se.obmevo.corbit.common.wcomponent.action;

import se.obmevo.corbit.common.AWorkflowActionModel;

public class ActionClaroModel extends AWorkflowActionModel {

	/**
	 * Default ID needed for Serializable class
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These keys carry no leading dot.
	 */
	public static final String PROP_CLARO_SERVER = "claroServer";
	public static final String PROP_CLARO_PORT = "claroPort";
	public static final String PROP_CHANNEL = "channel";
		
	@Override
	public String getClassID() {
		return "system.action.claro";
	}
	@Override
	public boolean willRemoveOriginalItem() {
		return false;
	}	
}
