package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionEmailModel;

/**
 * Client-side subclass of the email action model that supplies a localized type name for display.
 */
public class ClientActionEmailModel extends ActionEmailModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionEmailModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-email");
	}
}
