package com.pelbera;

import javafx.collections.ObservableList;

/**
 * Interface to get the notification list.
 */
public interface NotificationHolder {
	/**
	 * Obtain the list of notifications
	 */
	public ObservableList<NotificationData> notifications();
}
