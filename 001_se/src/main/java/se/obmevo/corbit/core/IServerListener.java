/*
 * Listener told when the server's state or its uptime changes.
 */
package se.obmevo.corbit.core;

import java.util.EventListener;

public interface IServerListener extends EventListener {

	void serverStateChanged(CorbitServer server);
	
	void serverUptimeChange(CorbitServer server);
}
