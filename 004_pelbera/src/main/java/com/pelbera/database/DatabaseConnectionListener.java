package com.pelbera.database;

import java.sql.Connection;
import java.util.EventListener;

/** Interface listening to database connection events. */
public interface DatabaseConnectionListener extends EventListener {

	/** Notify connection attempt start. */
	public void connectionStarted();

	/**
	 * Notify connection success.
	 * @param conn db connection
	 */
	public void connectionOk(Connection conn);

	/**
	 * Notify connection failure.
	 * @param strError error message
	 */
	public void connectionError(String strError);

}
