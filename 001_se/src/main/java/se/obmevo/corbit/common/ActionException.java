/*
 * Action failure carrying an ID; the one-argument form passes a null message.
 */
package se.obmevo.corbit.common;

@SuppressWarnings("serial")
public class ActionException extends StationComponentException {
	static final long serialVersionUID = 7243728146090155L;

	public ActionException(String strID) {
		this(strID, null);
	}

	public ActionException(String strID, String strMessage) {
		super(strID, strMessage);
	}
}
