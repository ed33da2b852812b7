package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionCargoAttachFileToFileModel;

/**
 * Client-side subclass of the cargoAttachFileToFile action model that supplies a localized type name for display.
 */
public class ClientActionCargoAttachFileToFileModel extends ActionCargoAttachFileToFileModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionCargoAttachFileToFileModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-cargoAttachFileToFile");
	}
}
