package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionCLIModel;

/**
 * Client-side subclass of the CLI action model that supplies a localized type name for display.
 */
public class ClientActionCLIModel extends ActionCLIModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionCLIModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-CLI");
	}
}
