/*
 * Carries a numeric status, a message and the object the status came from, all fixed at
 * construction.
 */
package se.obmevo.corbit.common;

import java.io.Serializable;

public class StatusObject implements Serializable {

	public StatusObject(int iStatus, String strMessage, Object objSource) {
		this.miStatus = iStatus;
		this.mstrMessage = strMessage;
		this.mobjSource = objSource;
	}

	/**
	 * @return the mstrMessage
	 */
	public String getMessage() {
		// A null message reads as an empty string, so callers need no null check.
		return mstrMessage == null ? "" : mstrMessage;
	}

	/**
	 * @return the mobjSource
	 */
	public Object getSourceObject() {
		return mobjSource;
	}

	/**
	 * @return the miStatus
	 */
	public int getStatus() {
		return miStatus;
	}

	private static final long serialVersionUID = 1L;

	private int miStatus;

	private String mstrMessage;

	private Object mobjSource;

}
