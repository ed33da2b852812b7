package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionXMPModel;

/**
 * Client-side subclass of the XMP action model that supplies a localized type name for display.
 */
public class ClientActionXMPModel extends ActionXMPModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionXMPModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-XMP");
	}
}
