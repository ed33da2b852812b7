/*
 * Interruptor backed by one flag, which is running from construction until interrupt clears it for
 * good.
 */
package se.obmevo;

public class GeneralInterruptor implements Interruptor
{
	private boolean mfRunning;

	public GeneralInterruptor()
	{
		mfRunning = true;
	}

	public boolean isRunning()
	{
		return mfRunning;
	}

	@Override
	public void interrupt()
	{
		mfRunning = false;
	}
}
