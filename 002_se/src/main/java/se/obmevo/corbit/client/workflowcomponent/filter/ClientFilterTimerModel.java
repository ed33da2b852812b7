/*
 * Client-side subclass of the shared timer filter model that returns the localized text stored
 * under filterTypeTimer as its type name.
 */
package se.obmevo.corbit.client.workflowcomponent.filter;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.filter.FilterTimerModel;

public class ClientFilterTimerModel extends FilterTimerModel
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("filterTypeTimer");
	}
}
