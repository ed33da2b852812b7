/*
 * Client-side subclass of the shared misc filter model that returns the localized text stored
 * under filterTypeMisc as its type name.
 */
package se.obmevo.corbit.client.workflowcomponent.filter;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.filter.FilterMiscModel;

public class ClientFilterMiscModel extends FilterMiscModel
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("filterTypeMisc");
	}
}
