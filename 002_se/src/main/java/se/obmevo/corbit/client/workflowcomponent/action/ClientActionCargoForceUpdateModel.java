package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionCargoForceUpdateModel;

/**
 * Client-side subclass of the cargoForceUpdate action model that supplies a localized type name for display.
 */
public class ClientActionCargoForceUpdateModel extends ActionCargoForceUpdateModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionCargoForceUpdateModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-cargoForceUpdate");
	}
}
