package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionCargoUpdateFileModel;

/**
 * Client-side subclass of the cargoUpdateFile action model that supplies a localized type name for display.
 */
public class ClientActionCargoUpdateFileModel extends ActionCargoUpdateFileModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionCargoUpdateFileModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-cargoUpdateFile");
	}
}
