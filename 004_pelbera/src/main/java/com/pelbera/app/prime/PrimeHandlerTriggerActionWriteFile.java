/*
 * Trigger action model for writing a file. Its action ID is the WRITE_FILE key, and each call for
 * specific properties returns a new empty list.
 */
package com.pelbera.app.prime;

import java.util.ArrayList;
import java.util.List;

public class PrimeHandlerTriggerActionWriteFile extends APrimeHandlerTriggerActionModel
{
	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = 1L;

	@Override
	public String getActionID()
	{
		return PrimeHandlerTriggerAction.WRITE_FILE.getValue();
	}

	@Override
	public List<String> getActionSpecificModelProperties()
	{
		return new ArrayList<String>();
	}
}
