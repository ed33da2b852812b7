package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionRESTModel;

/**
 * Client-side subclass of the REST action model that supplies a localized type name for display.
 */
public class ClientActionRESTModel extends ActionRESTModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionRESTModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-REST");
	}
}
