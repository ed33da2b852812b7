package se.obmevo.corbit.client.smtp;

import se.obmevo.corbit.client.ADefaultListCell;
import se.obmevo.corbit.common.SMTPModel;

/**
 * Cell for the SMTP server list: the server's name with its host below.
 */
public class SMTPListCell extends ADefaultListCell<SMTPModel>
{
	@Override
	protected void updateItemImpl(SMTPModel it)
	{
		super.updateItemImpl(it);

		getPaneTitleSubtitle().subtitleProperty().set((it == null) ? "" : it.getHost());
	}
}
