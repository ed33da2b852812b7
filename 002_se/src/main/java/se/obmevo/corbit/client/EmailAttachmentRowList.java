/*
 * Supplies a dynamic row list whose factory creates a blank EmailAttachmentRow for each new row.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.DynamicRowList;

public class EmailAttachmentRowList extends DynamicRowList<EmailAttachmentRow>
{
	public EmailAttachmentRowList()
	{
		super(list -> new EmailAttachmentRow());
	}

}
