package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionCopyModel;

/**
 * Client-side subclass of the copy action model that supplies a localized type name for display.
 */
public class ClientActionCopyModel extends ActionCopyModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionCopyModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-copy");
	}
}
