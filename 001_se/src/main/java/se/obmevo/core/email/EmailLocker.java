package se.obmevo.core.email;

import java.util.logging.Level;

/**
 * Used to get a unique identifier of the locker.
 * <br />
 *
 */
public interface EmailLocker {
	
	/**
	 * Returns the ID for this locker.
	 * @return
	 */
	public String getEmailLockerID();

	/**
	 * Logging of data.
	 * @param level
	 * @param oInput
	 */
	public void log(Level level, Object ... oInput);
}
