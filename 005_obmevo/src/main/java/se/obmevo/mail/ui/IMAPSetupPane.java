/*
 * Makes the shared mail form build an IMAPModel each time getModel collects its field values.
 */
package se.obmevo.mail.ui;

import se.obmevo.mail.IMAPModel;
import se.obmevo.mail.MailGetModel;

public abstract class IMAPSetupPane extends MailGetSetupPane
{
	private static final long serialVersionUID = 1L;

	@Override
	protected MailGetModel getDefaultModel()
	{
		return new IMAPModel();
	}
}
