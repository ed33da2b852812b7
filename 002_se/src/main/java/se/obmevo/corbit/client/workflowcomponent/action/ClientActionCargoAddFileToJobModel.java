package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionCargoAddFileToJobModel;

/**
 * Client-side subclass of the cargoAddFileToJob action model that supplies a localized type name for display.
 */
public class ClientActionCargoAddFileToJobModel extends ActionCargoAddFileToJobModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionCargoAddFileToJobModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-cargoAddFileToJob");
	}
}
