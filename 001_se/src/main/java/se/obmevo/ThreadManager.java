package se.obmevo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * ThreadManager
 */
public class ThreadManager
{
	/**
	 * Created lazily under the class lock and wrapped as a synchronized map, so concurrent first use
	 * or updates from several threads are safe.
	 */
	private static Map<Long, Thread> mmapThread;

	
	/**
	 * addThread
	 * @param thr The Thread
	 */
	public static void addThread(final Thread thr)
	{
		// Keyed by thread ID, so adding a thread with an ID already present replaces the earlier
		// entry.
		getThreads().put(thr.getId(), thr);
	}
	
	
	/**
	 * getThreadName 
	 * @param thrID The ID
	 * @return getThreadName
	 */
	public static String getThreadName(int thrID)
	{
		// Keys are Long, so the ID must be widened before lookup
		if (getThreads().containsKey((long)thrID))
			return getThreads().get((long)thrID).getName();
		else
			return "";
	}
	
	
	/**
	 * getThreads
	 * @return getThreads
	 */
	private static synchronized Map<Long, Thread> getThreads()
	{
		// Lazy creation on first access by any of the static methods.
		if (mmapThread == null)
			mmapThread = Collections.synchronizedMap(new HashMap<Long, Thread>());

		return mmapThread;
	}
	
	
	/**
	 * removeThread
	 * @param thr The Thread
	 */
	public static void removeThread(final Thread thr)
	{
		getThreads().remove(thr.getId());
	}
}
