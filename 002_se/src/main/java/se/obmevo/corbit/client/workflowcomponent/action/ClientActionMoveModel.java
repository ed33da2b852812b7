package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionMoveModel;

/**
 * Client-side subclass of the move action model that supplies a localized type name for display.
 */
public class ClientActionMoveModel extends ActionMoveModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionMoveModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-move");
	}
}
