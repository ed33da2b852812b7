/*
 * Notification of kind info, carrying a caller-given title and message text.
 */
package se.obmevo.cargo;

public class ResponseInformation extends CargoNotification
{
	private static final long serialVersionUID = 1L;

	public ResponseInformation
	(
		String strTitle,
		String strMessage
	)
	{
		super("info", strTitle, strMessage);
	}
}
