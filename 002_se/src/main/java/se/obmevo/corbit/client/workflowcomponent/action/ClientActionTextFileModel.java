package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionTextFileModel;

/**
 * Client-side subclass of the textFile action model that supplies a localized type name for display.
 */
public class ClientActionTextFileModel extends ActionTextFileModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionTextFileModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-textFile");
	}
}
