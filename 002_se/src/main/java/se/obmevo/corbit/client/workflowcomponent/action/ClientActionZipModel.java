package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionZipModel;

/**
 * Client-side subclass of the zip action model that supplies a localized type name for display.
 */
public class ClientActionZipModel extends ActionZipModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionZipModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-zip");
	}
}
