package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionWaitModel;

/**
 * Client-side subclass of the wait action model that supplies a localized type name for display.
 */
public class ClientActionWaitModel extends ActionWaitModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionWaitModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-wait");
	}
}
