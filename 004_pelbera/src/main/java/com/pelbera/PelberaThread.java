/*
 * Daemon thread base whose work in runImpl is stopped cooperatively. Each thread carries an ID,
 * and when the holder reports a different current ID for the thread's class, check throws
 * InterruptedException. run records start and finish, ends quietly on that interruption, prints
 * other exceptions, and reports the stop to a ThreadManager holder.
 */
package com.pelbera;

import com.pelbera.util.CommonUtil;

public abstract class PelberaThread extends Thread
{
	private final int miThreadID;
	private ThreadIDHolder mmgrID;
	private String mstrThreadClass;
	private boolean mfStarted, mfFinished;

	public PelberaThread(String strName)
	{
		// With no holder the current ID is always the local one, so check never throws.
		this(0, null, null, strName);
	}

	public PelberaThread(int iThreadID, ThreadIDHolder manager, String strThreadClass)
	{
		this(iThreadID, manager, strThreadClass, "");
	}

	public PelberaThread(int iThreadID, ThreadIDHolder manager, String strThreadClass, String strName)
	{
		this(iThreadID, manager, strThreadClass, strName, CommonUtil.getMainThreadGroup());
	}

	public PelberaThread(int iThreadID, ThreadIDHolder manager, String strThreadClass, String strName, ThreadGroup thrgrp)
	{
		super(thrgrp, strName);
		// As a daemon thread it does not keep the JVM alive.
		this.setDaemon(true);
		this.miThreadID = iThreadID;
		this.mstrThreadClass = strThreadClass;
		this.mmgrID = manager;
	}

	protected void check() throws InterruptedException
	{
		if (this.getCurrentThreadID() != this.getLocalThreadID())
			throw new InterruptedException();
	}

	protected int getCurrentThreadID()
	{
		return this.mmgrID == null ? this.getLocalThreadID() : this.mmgrID.getCurrentThreadID(this.getThreadClass());
	}

	public int getLocalThreadID()
	{
		return this.miThreadID;
	}

	protected String getThreadClass()
	{
		return this.mstrThreadClass;
	}

	protected ThreadIDHolder getThreadHolder()
	{
		return mmgrID;
	}

	public boolean isFinished()
	{
		return this.mfFinished;
	}
	
	public boolean isStarted()
	{
		return this.mfStarted;
	}

	@Override
	public void run()
	{
		this.mfStarted = true;

		try
		{
			this.runImpl();
		}
		catch (@SuppressWarnings("unused") InterruptedException e)
		{}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			this.mfFinished = true;
			// Failures while reporting are ignored so the finally block always completes.
			try
			{
				if (this.getThreadHolder() != null && this.getThreadHolder() instanceof ThreadManager)
					((ThreadManager)this.getThreadHolder()).threadStopped(this);
			}
			catch (Throwable e)
			{}
		}
	}

	protected abstract void runImpl() throws InterruptedException;

	protected void sleepAndCheck(long lDelay) throws InterruptedException
	{
		long lTimeSlot = 100; // 0.1 sec.
		long lTime = lDelay;

		this.check();

		while (lTime > 0)
		{
			// Sleeps in slices of at most 100 ms and checks after each, so 250 ms runs as 100, 100
			// and 50.
			this.sleep(Math.min(lTime, lTimeSlot));
			lTime -= lTimeSlot;
			this.check();
		}
	}
}
