/*
 * Declares the service-control contract that AProcessManager implements: the state strings are the
 * values put under the "state" key of getServiceState results, and the two int codes are what
 * controlService accepts as iControlType.
 */
package se.obmevo.util;

import java.io.IOException;
import java.util.Map;

import se.obmevo.LogListener;

public interface IProcessManager {
	public static final String SERVICE_RUNNING = "RUNNING";
	public static final String SERVICE_PAUSED = "PAUSED";
	public static final String SERVICE_START_PENDING = "START_PENDING";
	public static final String SERVICE_PAUSE_PENDING = "PAUSE_PENDING";
	public static final String SERVICE_CONTINUE_PENDING = "CONTINUE_PENDING";
	public static final String SERVICE_STOP_PENDING = "STOP_PENDING";
	public static final String SERVICE_STOPPED = "STOPPED";
	public static final String SERVICE_UNKNOWN = "UNKNOWN";

	/**
	 * The shown implementation acts on these two codes only; any other int passed to
	 * controlService runs no command.
	 */
	public static final int START_SERVICE = 1;
	public static final int STOP_SERVICE = 0;

	/**
	 * Start or stop a particular service
	 */
	public void controlService(String strServer, String strUser, String strPassword, String strServiceName, String strAgentFilePath, int iControlType, LogListener logger) throws IOException, InterruptedException;
	/**
	 * Get the state for a particular service
	 */
	public Map<String, String> getServiceState(String strServer, String strUser, String strPassword, String strServiceName, LogListener logger);
}
