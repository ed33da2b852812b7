package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionClaroModel;

/**
 * Client-side subclass of the claro action model that supplies a localized type name for display.
 */
public class ClientActionClaroModel extends ActionClaroModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionClaroModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-claro");
	}
}
