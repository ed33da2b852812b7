package se.obmevo;

/**
 * ThreadIDHolder
 */
public interface ThreadIDHolder
{
	/**
	 * Get the current thread ID
	 * @param strName The thread name
	 * @return the current thread ID
	 */
	public abstract int getCurrentThreadID(final String strName);

}
