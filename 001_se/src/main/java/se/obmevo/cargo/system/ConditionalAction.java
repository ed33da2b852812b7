/*
 * Groups the XML setups that define a conditional action: the condition, the actions, execution
 * timing, redirect and notification. Each one is a separate string data property. Every setter
 * stores its value with the XML flag set, so all five are held as XML rather than plain text.
 */
package se.obmevo.cargo.system;

import se.obmevo.core.SystemData;

public class ConditionalAction 
	extends SystemData {

	// -----------------------------------------------------------------------
	// PUBLIC DATABASE CONSTANTS
	// -----------------------------------------------------------------------
	static final long serialVersionUID = 1L;
	
	public static final String PROP_EXECUTION = "executionSetup";
	public static final String PROP_REDIRECT = "redirectSetup";
	
	public static final String PROP_ACTIONS = "actionSetup";
	public static final String PROP_CONDITION = "conditionSetup";
	public static final String PROP_NOTIFICATION = "notificationSetup";
	
	public ConditionalAction() {
		super();
	}

	public ConditionalAction(int iID) {
		super(iID);
	}

	public String getActions() {
		return getDataProperty(PROP_ACTIONS);
	}

	public String getCondition() {
		return getDataProperty(PROP_CONDITION);
	}

	public String getExecution() {
		return getDataProperty(PROP_EXECUTION);
	}

	public String getNotification() {
		return getDataProperty(PROP_NOTIFICATION);
	}

	public String getRedirect() {
		return getDataProperty(PROP_REDIRECT);
	}

	public void setActions(String strActions) {
		// Passes true as the XML flag, as do the other four setters, unlike plain-text models such
		// as ConditionModel.
		setDataProperty(PROP_ACTIONS, strActions, true);
	}
	
	public void setCondition(String strCondition) {
		setDataProperty(PROP_CONDITION, strCondition, true);
	}

	public void setExecution(String strExecution) {
		setDataProperty(PROP_EXECUTION, strExecution, true);
	}

	public void setNotification(String strNotification) {
		setDataProperty(PROP_NOTIFICATION, strNotification, true);
	}

	public void setRedirect(String strRedirect) {
		setDataProperty(PROP_REDIRECT, strRedirect, true);
	}
}
