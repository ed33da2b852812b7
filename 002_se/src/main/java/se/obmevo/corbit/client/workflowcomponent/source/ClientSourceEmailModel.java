/*
 * Client-side subclass of the shared email source model that returns the localized text stored
 * under sourceType-email as its type name.
 */
package se.obmevo.corbit.client.workflowcomponent.source;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.source.SourceEmailModel;

public class ClientSourceEmailModel extends SourceEmailModel
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("sourceType-email");
	}
}
