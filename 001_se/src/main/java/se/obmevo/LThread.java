package se.obmevo;

import java.util.ArrayList;
import java.util.List;

import se.obmevo.core.LUtil;

/**
 * An abstract thread implementation which it can be required the thread IDs managed of. Subclasses must implement a <code>runImpl</code> method instead of the
 * run() method.
 */
public abstract class LThread extends Thread
{
	public LThread(String strName)
	{
		this(0, null, null, strName);
	}

	public LThread(int iThreadID, ThreadIDHolder manager, String strThreadClass)
	{
		this(iThreadID, manager, strThreadClass, "");
	}

	public LThread(int iThreadID, ThreadIDHolder manager, String strThreadClass, String strName)
	{
		this(iThreadID, manager, strThreadClass, strName, LUtil.getMainThreadGroup());
	}

	public LThread(int iThreadID, ThreadIDHolder manager, String strThreadClass, String strName, ThreadGroup thrgrp)
	{
		// Daemon thread, so it does not keep the JVM alive.
		super(thrgrp, LUtil.getThreadNamePrevix() + strName);
		setDaemon(true);

		miThreadID = iThreadID;
		mstrThreadClass = strThreadClass;
		mmgrID = manager;

		// Registered at construction; it is removed only when run finishes.
		ThreadManager.addThread(this);
	}

	/**
	 * Adds a closing hook to run as the thread has finished.
	 * 
	 * @param runner The closing hook.
	 */
	public void addClosingHook(Runnable runner)
	{
		if (runner != null) getClosingHooks().add(runner);
	}

	protected void check() throws InterruptedException
	{
		if (isInterrupted()) throw new InterruptedException();
		// A holder's current ID that differs from this thread's ID means a newer thread of the
		// same class superseded this one.
		if (getCurrentThreadID() != getLocalThreadID())
		{
			mfInterrupted = true;
			throw new InterruptedException();
		}
	}

	private List<Runnable> getClosingHooks()
	{
		if (mlstClosingHook == null)
		{
			mlstClosingHook = new ArrayList<Runnable>();
		}
		return mlstClosingHook;
	}

	protected int getCurrentThreadID()
	{
		// Without a holder the local ID is compared with itself, so only interrupt flags can stop
		// the thread.
		return getThreadIDHolder() == null ? getLocalThreadID() : getThreadIDHolder().getCurrentThreadID(getThreadClass());
	}

	/**
	 * Returns the local thread ID.
	 * 
	 * @return The ID.
	 */
	public int getLocalThreadID()
	{
		return miThreadID;
	}

	public String getThreadClass()
	{
		return mstrThreadClass;
	}

	protected ThreadIDHolder getThreadIDHolder()
	{
		return mmgrID;
	}

	/**
	 * Interrupts this thread.
	 */
	public void interrupt()
	{
		// Sets an ID that should not match the holder's current one, so check() fails as well.
		miThreadID = Integer.MIN_VALUE;
		mfInterrupted = true;
		super.interrupt();
	}

	/**
	 * Returns if the current operation should be interrupted. This can be due to any of the following reasons:
	 * <ul>
	 * <li>The thread itself has been interrupted through a regular interrupt.</li>
	 * <li>The interrupted flag has been set by <code>interrupt()</code> or by a thread ID mismatch found in <code>check()</code>.</li>
	 * </ul>
	 * 
	 * @return If interrupted.
	 */
	public boolean isInterrupted()
	{
		if (mfInterrupted || super.isInterrupted())
		{
			return true;
		}
		return false;
	}

	/**
	 * Removes a closing hook to run as the thread has finished.
	 * 
	 * @param runner The closing hook.
	 */
	public void removeClosingHook(Runnable runner)
	{
		if (runner != null) getClosingHooks().remove(runner);
	}

	/**
	 * Runs the implementation, then the closing hooks, and removes the thread from the thread manager.
	 */
	@Override
	public final void run()
	{
		try
		{
			// Brief start-up delay that also runs check, so a thread superseded before it starts
			// never calls runImpl.
			sleepAndCheck(2L);
			runImpl();
		}
		catch (InterruptedException ex)
		{
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Hooks run even after interruption or an error, but an exception from one hook skips
			// the rest and the removal below.
			for (Runnable runner : getClosingHooks())
			{
				runner.run();
			}
		}

		ThreadManager.removeThread(this);
	}

	protected abstract void runImpl() throws InterruptedException;

	/**
	 * Sleep, yield and check if thread should run on regular intervals for a given number of milliseconds.
	 * 
	 * @param lDelay The delay in milliseconds.
	 */
	public void sleepAndCheck(final long lDelay) throws InterruptedException
	{
		long lTimeSlot = 100L;
		long lTime = lDelay;
		while (lTime > 0)
		{
			Thread.yield();
			sleep(Math.min(lTimeSlot, lTime));
			// Each step subtracts a whole slot, so a 250 ms delay sleeps 100, 100 and 50.
			lTime -= lTimeSlot;
			check();
		}
	}

	private int miThreadID;
	private ThreadIDHolder mmgrID;
	private String mstrThreadClass;
	private List<Runnable> mlstClosingHook;
	private boolean mfInterrupted;
}
