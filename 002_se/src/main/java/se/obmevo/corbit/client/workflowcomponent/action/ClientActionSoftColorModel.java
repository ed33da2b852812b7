package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionSoftColorModel;

/**
 * Client-side subclass of the softColor action model that supplies a localized type name for display.
 */
public class ClientActionSoftColorModel extends ActionSoftColorModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionSoftColorModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-softColor");
	}
}
