package com.pelbera.fx;

import com.pelbera.ITaskHolder;

import javafx.concurrent.Task;

/** a {@link Task} that is targeted to run only a single instance at a time.
 * <p>
 * Key of a single per time {@link Task} of an {@link ITaskHolder} consists of a pair: ( {@link ITaskHolder}, the key which is a String chosen by the programmer).
 * <br>
 * when a new {@link ABTask} with the same key becomes the current one of an {@link ITaskHolder} then the other
 * {@link ABTask}s with the same key are deemed as obsolete, and they are cancelled by the check against
 * {@code ITaskHolder.getCurrentTaskID} during execution.
 * <p>
 * The check against {@code ITaskHolder.getCurrentTaskID} is done in {@link #sleep(long)}, therefore inheritor <b>MUST NOT</b> use
 * {@link Thread#sleep(long)} for delays during long executions, but must use the method {@link #sleep(long)}. */
public abstract class ABTask< T> extends Task< T>
{
	/**
	 * one instance runs per (holder, key) pair; sleep ends the task once the holder's current ID
	 * for the key is no longer this task's ID.
	 */
	private ITaskHolder mholder;
	private int miID;
	private String mstrKey;
	private long mlInitialDelay;

	public ABTask( final ITaskHolder holder, final int iID, final String strKey)
	{
		this( holder, iID, strKey, 0L);
	}

	public ABTask( final ITaskHolder holder, final int iID, final String strKey, final long lInitialDelay)
	{
		super( );
		miID = iID;
		mstrKey = strKey;
		mholder = holder;
		mlInitialDelay = lInitialDelay;
	}

	@Override
	final protected T call( ) throws Exception
	{
		// the initial delay goes through sleep, so a task made obsolete while waiting never
		// reaches callImpl.
		if ( getInitialDelay( ) > 0)
			sleep( getInitialDelay( ));
		return callImpl( );
	}

	/** the main body of the task to be running. */
	protected abstract T callImpl( ) throws Exception;

	protected ITaskHolder getHolder( )
	{
		return mholder;
	}

	protected int getID( )
	{
		return miID;
	}

	protected long getInitialDelay( )
	{
		return mlInitialDelay;
	}

	protected String getKey( )
	{
		return mstrKey;
	}

	/** this method must be used in {@link #callImpl()} as the waiting/sleeping mechanism.<br>
	 * calling {@link Thread#sleep(long)} directly will force a blocking until the intended time is over.
	 * 
	 * @param lMillis the time to sleep
	 * @throws InterruptedException if the task became obsolete while sleeping; the task is cancelled first
	 */
	protected void sleep( long lMillis) throws InterruptedException
	{
		// sleeps in slices of at most 50 ms so obsolescence is noticed quickly; e.g. 120 ms is 50,
		// 50, 50, finishing after 150 ms.
		final long lPeriod = Math.min( 50, lMillis);
		long lLeft = lMillis;
		do
		{
			// a zero or negative time returns at once without checking obsolescence.
			if ( lLeft <= 0)
				return;
			try
			{
				// an interrupt is swallowed; only the holder's current ID ends the wait early.
				Thread.sleep( lPeriod);
			}
			catch ( InterruptedException e)
			{
			}
			lLeft -= lPeriod;
		} while ( getID( ) == getHolder( ).getCurrentTaskID( getKey( )));
		// reached only when the loop stops because this task is no longer current.
		cancel( true);
		throw new InterruptedException( );
	}
}
