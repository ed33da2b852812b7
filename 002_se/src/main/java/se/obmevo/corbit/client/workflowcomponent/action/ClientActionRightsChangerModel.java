package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionRightsChangerModel;

/**
 * Client-side subclass of the rightsChanger action model that supplies a localized type name for display.
 */
public class ClientActionRightsChangerModel extends ActionRightsChangerModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionRightsChangerModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-rightsChanger");
	}
}
