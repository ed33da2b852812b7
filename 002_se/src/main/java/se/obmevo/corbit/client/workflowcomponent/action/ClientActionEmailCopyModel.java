package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionEmailCopyModel;

/**
 * Client-side subclass of the emailCopy action model that supplies a localized type name for display.
 */
public class ClientActionEmailCopyModel extends ActionEmailCopyModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionEmailCopyModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-emailCopy");
	}
}
