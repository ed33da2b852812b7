package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionCallasPDFToolboxModel;

/**
 * Client-side subclass of the callasPDFToolbox action model that supplies a localized type name for display.
 */
public class ClientActionCallasPDFToolboxModel extends ActionCallasPDFToolboxModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionCallasPDFToolboxModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-callasPDFToolbox");
	}
}
