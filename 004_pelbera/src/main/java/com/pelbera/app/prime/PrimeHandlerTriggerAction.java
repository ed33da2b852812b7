/*
 * Lists the actions a trigger can run. Each action pairs a string key with a flag for whether it
 * has setup and the model class to build. createModel instantiates that class, and parse maps a
 * key back to its constant.
 */
package com.pelbera.app.prime;

public enum PrimeHandlerTriggerAction
{
	SEND_EMAIL("send-email", true, PrimeHandlerTriggerActionSendEmail.class),
	WRITE_FILE("write-file", true, PrimeHandlerTriggerActionWriteFile.class),

	NONE("none", false, null);
	
	private String mstrValue;
	private boolean mfHasSetup;
	private Class<? extends APrimeHandlerTriggerActionModel> mcls;
	
	private PrimeHandlerTriggerAction(String strValue, boolean fHasSetup, Class<? extends APrimeHandlerTriggerActionModel> cls)
	{
		mstrValue = strValue;
		mfHasSetup = fHasSetup;
		mcls = cls;
	}
	
	/**
	 * Builds the model through the class's no-argument constructor. It returns null for NONE,
	 * which has no class, and also when InstantiationException or IllegalAccessException is
	 * thrown.
	 */
	public APrimeHandlerTriggerActionModel createModel()
	{
		APrimeHandlerTriggerActionModel mod = null;
		if(mcls != null)
		{
			try
			{
				mod = mcls.newInstance();
			}
			catch (InstantiationException | IllegalAccessException e)
			{
			}
		}
		return mod;
	}
	
	public String getValue()
	{
		return mstrValue;
	}
	
	public boolean hasSetup()
	{
		return mfHasSetup;
	}
	
	/**
	 * Unknown or null keys fall back to NONE, which has no setup and builds no model.
	 */
	public static PrimeHandlerTriggerAction parse(String strValue)
	{
		for (PrimeHandlerTriggerAction data : PrimeHandlerTriggerAction.values())
		{
			if(data.getValue().equals(strValue))
			{
				return data;
			}
		}
		return PrimeHandlerTriggerAction.NONE;
	}
}
