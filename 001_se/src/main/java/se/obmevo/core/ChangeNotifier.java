package se.obmevo.core;

/**
 * The listener interface for receiving change notifications.
 */
public interface ChangeNotifier {
	
	/**
	 * Changes notified.
	 */
	public void changeNotified();
}

// EOF
