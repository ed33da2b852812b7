package se.obmevo.core;

import java.util.EventListener;

/**
 * @ingroup COM
 */
public interface RESTConnectionListener extends EventListener, ProgressListener {
	/**
	 * Is invoked when the connection is unsuccessfully established.
	 * @param strError Error message.
	 */
	public void connectionError(String strError);
	/**
	 * Is invoked when the connection is successfully established.
	 * @param strResponse
	 */
	public void connectionOk(String strResponse);
	/**
	 * Is invoked when the connection attempt started.
	 */
	public void connectionStarted();
}
