package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionAppleScriptModel;

/**
 * Client-side subclass of the appleScript action model that supplies a localized type name for display.
 */
public class ClientActionAppleScriptModel extends ActionAppleScriptModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionAppleScriptModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-appleScript");
	}
}
