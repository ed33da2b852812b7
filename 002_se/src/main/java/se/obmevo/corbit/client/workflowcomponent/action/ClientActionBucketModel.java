package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionBucketModel;

/**
 * Client-side subclass of the bucket action model that supplies a localized type name for display.
 */
public class ClientActionBucketModel extends ActionBucketModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionBucketModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-bucket");
	}
}
