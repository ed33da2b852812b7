package com.pelbera;

/**
 * Type of notifications
 */
public enum NotificationType {
	/**
	 * Only the constants are declared here; any meaning per type lies with the code that reads
	 * them.
	 */
	INFORMATION, SUCCESS, WARNING, ERROR, CUSTOM
}
