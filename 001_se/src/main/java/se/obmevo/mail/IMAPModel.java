/*
 * Supplies IMAP settings for MailGetModel. With SSL it uses port 993, the prefix "mail.imaps." and
 * the protocol "imaps"; otherwise it uses 143, "mail.imap." and "imap".
 */
package se.obmevo.mail;

public class IMAPModel extends MailGetModel
{
	@Override
	public int getDefaultPort()
	{
		return isUsingSSL() ? 993 : 143;
	}


	@Override
	protected String getSetupPrefix()
	{
		return isUsingSSL() ? "mail.imaps." : "mail.imap.";
	}


	@Override
	protected String getSetupProtocol()
	{
		return isUsingSSL() ? "imaps" : "imap";
	}
}
