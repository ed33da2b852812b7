package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionDatabaseModel;

/**
 * Client-side subclass of the database action model that supplies a localized type name for display.
 */
public class ClientActionDatabaseModel extends ActionDatabaseModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionDatabaseModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-database");
	}
}
