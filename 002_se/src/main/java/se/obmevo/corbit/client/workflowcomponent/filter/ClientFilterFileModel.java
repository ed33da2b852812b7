/*
 * Client-side subclass of the shared file filter model that returns the localized text stored
 * under filterTypeFile as its type name.
 */
package se.obmevo.corbit.client.workflowcomponent.filter;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.filter.FilterFileModel;

public class ClientFilterFileModel extends FilterFileModel
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("filterTypeFile");
	}
}
