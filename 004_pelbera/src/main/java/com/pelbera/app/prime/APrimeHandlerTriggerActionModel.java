package com.pelbera.app.prime;

import com.pelbera.AVersionModel;

import java.util.List;

/**
 * Generic class for the trigger actions
 */
public abstract class APrimeHandlerTriggerActionModel extends AVersionModel {

	private static final long serialVersionUID = 1L;

	/** Key for the ID of this action trigger */
	public static final String P_ACTION_ID = "actionID";
	/** Key for specifies the time to trigger this action */
	public static final String P_TRIGGER = "trigger";
	/** Key for the xml setup of this model */
	public static final String P_SETUP_XML = "xml-setup";

	/**
	 * ID of this action to trigger
	 */
	public abstract String getActionID();
	
	/**
	 * Obtain all the model properties from this model
	 */
	public abstract List<String> getActionSpecificModelProperties();
	
	/**
	 * Get the setup of this action
	 */
	public String getSetup() {
		// Returns "" when no setup has been stored.
		return getModelProperty(P_SETUP_XML, "");
	}
	
	/**
	 * Trigger time
	 */
	public PrimeHandlerTrigger getTrigger() {
		// Defaults to DETECTED when no trigger is stored.
		return PrimeHandlerTrigger.parse(getModelProperty(P_TRIGGER, PrimeHandlerTrigger.DETECTED.getValue()));
	}
	
	/** 
	 * Set the setup of this action
	 */
	public void setSetup(String strSetup) {
		setModelProperty(P_SETUP_XML, strSetup, false);
	}
	
	/**
	 * Trigger time
	 */
	public void setTrigger(PrimeHandlerTrigger trigger) {
		// A null trigger is stored as NONE, not removed, so reading it back gives NONE rather than
		// the DETECTED default.
		setModelProperty(P_TRIGGER, trigger == null ? PrimeHandlerTrigger.NONE.getValue() : trigger.getValue(), false);
	}

}
