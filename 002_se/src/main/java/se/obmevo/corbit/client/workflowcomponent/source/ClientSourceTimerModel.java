/*
 * Client-side subclass of the shared timer source model that returns the localized text stored
 * under sourceType-timer as its type name.
 */
package se.obmevo.corbit.client.workflowcomponent.source;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.source.SourceTimerModel;

public class ClientSourceTimerModel extends SourceTimerModel
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("sourceType-timer");
	}
}
