package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionFTPModel;

/**
 * Client-side subclass of the FTP action model that supplies a localized type name for display.
 */
public class ClientActionFTPModel extends ActionFTPModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionFTPModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-FTP");
	}
}
