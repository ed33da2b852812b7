package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionDeleteModel;

/**
 * Client-side subclass of the delete action model that supplies a localized type name for display.
 */
public class ClientActionDeleteModel extends ActionDeleteModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionDeleteModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-delete");
	}
}
