package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionAdPointModel;

/**
 * Client-side subclass of the adPoint action model that supplies a localized type name for display.
 */
public class ClientActionAdPointModel extends ActionAdPointModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionAdPointModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-adPoint");
	}
}
