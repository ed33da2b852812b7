package se.obmevo.corbit.common;

/**
 * Error of a workflow component, carrying an ID that tells which kind of error it is.
 */
public class StationComponentException extends Exception {
	static final long serialVersionUID = 1L;

	private String mstrID;

	public StationComponentException(String strID, String strMessage) {
		super(strMessage);
		mstrID = strID;
	}

	public String getID() {
		return mstrID;
	}
}
