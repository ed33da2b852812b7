package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionStorageModel;

/**
 * Client-side subclass of the storage action model that supplies a localized type name for display.
 */
public class ClientActionStorageModel extends ActionStorageModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionStorageModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-storage");
	}
}
