/*
 * A task holder that also accepts connection status updates.
 */
package com.pelbera;

public interface Connectable extends ITaskHolder
{
	void setConnectionStatus(ConnectionStatus status);
}
