package com.pelbera;

/**
 * <p>
 * A class that its instances holds modifiable tasks that should be watched when it fires an internal persisting operation
 * </p>
 *
 */
public interface ITaskHolder
{
	/**
	 * Returns the current task ID for a task class, which callers compare with their own ID to
	 * know if they are still current.
	 */
	int getCurrentTaskID(String strTaskClass);
}
