/*
 * Notification of kind error, carrying a caller-given title and message.
 */
package se.obmevo.cargo;

public class ResponseError extends CargoNotification
{
	private static final long serialVersionUID = 1L;

	public ResponseError
	(
		String strTitle,
		String strMessage
	)
	{
		super("error", strTitle, strMessage);
	}
}
