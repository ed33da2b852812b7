package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionCargoCreateJobModel;

/**
 * Client-side subclass of the cargoCreateJob action model that supplies a localized type name for display.
 */
public class ClientActionCargoCreateJobModel extends ActionCargoCreateJobModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionCargoCreateJobModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-cargoCreateJob");
	}
}
