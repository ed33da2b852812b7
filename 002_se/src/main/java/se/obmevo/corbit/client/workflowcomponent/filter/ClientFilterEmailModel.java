/*
 * Client-side subclass of the shared email filter model that returns the localized text stored
 * under filterTypeEmail as its type name.
 */
package se.obmevo.corbit.client.workflowcomponent.filter;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.filter.FilterEmailModel;

public class ClientFilterEmailModel extends FilterEmailModel
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("filterTypeEmail");
	}
}
