/*
 * Trigger action model for sending email. Its action ID is the SEND_EMAIL key, and each call for
 * specific properties returns a new empty list.
 */
package com.pelbera.app.prime;

import java.util.ArrayList;
import java.util.List;

public class PrimeHandlerTriggerActionSendEmail extends APrimeHandlerTriggerActionModel
{
	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = 1L;

	@Override
	public String getActionID()
	{
		return PrimeHandlerTriggerAction.SEND_EMAIL.getValue();
	}

	@Override
	public List<String> getActionSpecificModelProperties()
	{
		return new ArrayList<String>();
	}
}
