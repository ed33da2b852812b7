package com.pelbera;

/**
 * Connection states that can be reported through Connectable.
 */
public enum ConnectionStatus
{
	/** The connection is closed. */
	CLOSED,
	/** Currently in progress of connecting */
	CONNECTING,
	/** The connection is up and running. */
	CONNECTED,
	/** The server is starting up. */
	SERVER_STARTING_UP,
	/** Erroneous connection. */
	ERROR;
}
