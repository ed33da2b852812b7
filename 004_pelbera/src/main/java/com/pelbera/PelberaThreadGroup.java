/*
 * Logs any uncaught exception from its threads at SEVERE level, and a null name gets a default
 * group name.
 */
package com.pelbera;

import com.pelbera.util.LogUtil;

import java.util.logging.Level;

public class PelberaThreadGroup extends ThreadGroup
{
	public PelberaThreadGroup(String strName)
	{
		super(strName == null ? "Pelbera Main Thread Group" : strName);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		LogUtil.log(Level.SEVERE, "Unhandled error", e);
	}
}
