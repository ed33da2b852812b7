package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionUnzipModel;

/**
 * Client-side subclass of the unzip action model that supplies a localized type name for display.
 */
public class ClientActionUnzipModel extends ActionUnzipModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionUnzipModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-unzip");
	}
}
