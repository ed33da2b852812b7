/*
 * Supplies POP3 settings for MailGetModel. Only the default port follows the SSL flag (995 or
 * 110); the prefix stays "mail.pop3." and the protocol stays "pop3".
 */
package se.obmevo.mail;

public class POP3Model extends MailGetModel
{
	@Override
	public int getDefaultPort()
	{
		return isUsingSSL() ? 995 : 110;
	}


	@Override
	protected String getSetupPrefix()
	{
		return "mail.pop3.";
	}


	@Override
	protected String getSetupProtocol()
	{
		return "pop3";
	}
}
