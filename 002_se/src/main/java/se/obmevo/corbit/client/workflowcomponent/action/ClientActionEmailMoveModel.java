package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionEmailMoveModel;

/**
 * Client-side subclass of the emailMove action model that supplies a localized type name for display.
 */
public class ClientActionEmailMoveModel extends ActionEmailMoveModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionEmailMoveModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-emailMove");
	}
}
