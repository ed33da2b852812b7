/*
 * Lifecycle states with lowercase string values, plus lookup by string and a running test.
 */
package com.pelbera;

public enum ActiveState
{
	STOPPED("stopped"),
	STARTING("starting"),
	RUNNING("running"),
	STOPPING("stopping");

	public static ActiveState getActiveState(String strValue)
	{
		for (ActiveState state : ActiveState.values())
		{
			if (state.getValue().equals(strValue))
				return state;
		}

		// Unknown or null strings yield null.
		return null;
	}

	private String mstrValue;

	ActiveState(String strValue)
	{
		this.mstrValue = strValue;
	}

	public String getValue()
	{
		return this.mstrValue;
	}

	public static boolean isRunning(ActiveState state)
	{
		// STARTING also counts as running.
		if (state != null && (state == ActiveState.RUNNING || state == ActiveState.STARTING))
			return true;

		return false;
	}
}
