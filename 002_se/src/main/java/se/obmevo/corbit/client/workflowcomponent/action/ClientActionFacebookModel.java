package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionFacebookModel;

/**
 * Client-side subclass of the facebook action model that supplies a localized type name for display.
 */
public class ClientActionFacebookModel extends ActionFacebookModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionFacebookModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-facebook");
	}
}
