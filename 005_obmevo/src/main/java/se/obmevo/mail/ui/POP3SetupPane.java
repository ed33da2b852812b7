/*
 * Makes the shared mail form build a POP3Model each time getModel collects its field values.
 */
package se.obmevo.mail.ui;

import se.obmevo.mail.MailGetModel;
import se.obmevo.mail.POP3Model;

public abstract class POP3SetupPane extends MailGetSetupPane
{
	private static final long serialVersionUID = 1L;

	@Override
	protected MailGetModel getDefaultModel()
	{
		return new POP3Model();
	}
}
