/*
 * Reports connection and connecting state, and registers or removes ConnectionListener instances.
 */
package se.obmevo;

public interface IConnection
{
	void addConnectionListener(ConnectionListener listener);

	boolean isConnected();

	boolean isConnecting();

	void removeConnectionListener(ConnectionListener listener);

}
