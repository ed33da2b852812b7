/*
 * Carries the outcome of a cargo server request: an optional error ID, a message, an arbitrary
 * result object and a list of per-action results. An error ID of -1 means no error, and both
 * hasError and toXML test for it. toXML writes only the error and the message, not the action
 * results or the result object.
 */
package se.obmevo.cargo.system;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CargoServerResult implements Serializable {

	public CargoServerResult() {
	}

	// -----------------------------------------------------------------------
	// PUBLIC METHODS
	// -----------------------------------------------------------------------

	public void addActionResult(CargoActionResult resultAction) {
		mvResultAction.add(resultAction);
	}

	/**
	 * Returns the internal list itself, so a caller adding to it changes this result.
	 */
	public List<CargoActionResult> getActionResults() {
		return mvResultAction;
	}

	public boolean hasError() {
		if (getErrorID() != -1) {
			return true;
		} else {
			return false;
		}
	}

	public int getErrorID() {
		return miErrorID;
	}

	public String getMessage() {
		return mstrMessage;
	}

	public Object getResult() {
		return mobjResult;
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer("<cargoResult>");

		// With no error set, the cargoError element is left out; for ID 1002 it writes cargoError
		// with id "1002".
		if (getErrorID() != -1) {
			buf.append("\n\t<cargoError id=\"").append(getErrorID()).append("\" />");
		}

		if (getMessage() != null && getMessage().length() > 0) {
			// The message is placed inside CDATA without escaping; a null or empty message adds no
			// element.
			buf.append("\n\t<cargoMessage><![CDATA[").append(getMessage()).append("]]>").append("</cargoMessage>");
		}

		buf.append("</cargoResult>");

		return buf.toString();
	}

	public void setErrorID(int iErrorID) {
		miErrorID = iErrorID;
	}

	public void setMessage(String strMessage) {
		mstrMessage = strMessage;
	}

	public void setResult(Object objResult) {
		mobjResult = objResult;
	}

	// -----------------------------------------------------------------------
	// FIELDS
	// -----------------------------------------------------------------------
	// The cargo server result IDs.

	public static final int ERROR_INVALID_LICENSE = 1001;
	public static final int ERROR_SESSION_NOT_FOUND = 1002;

	static final long		serialVersionUID		= 1L;

	/**
	 * -1 is the no-error value; setting any other value, including 0, makes hasError return true.
	 */
	private int				miErrorID				= -1;
	private String			mstrMessage;

	private final List<CargoActionResult>	mvResultAction			= new ArrayList<CargoActionResult>();

	private Object			mobjResult;
}
