/*
 * Notification of kind warning, carrying a caller-given title and message.
 */
package se.obmevo.cargo;

public class ResponseWarning extends CargoNotification
{
	private static final long serialVersionUID = 1L;

	public ResponseWarning
	(
		String strTitle,
		String strMessage
	)
	{
		super("warning", strTitle, strMessage);
	}
}
