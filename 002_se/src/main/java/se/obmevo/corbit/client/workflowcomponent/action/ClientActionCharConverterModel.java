package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionCharConverterModel;

/**
 * Client-side subclass of the charConverter action model that supplies a localized type name for display.
 */
public class ClientActionCharConverterModel extends ActionCharConverterModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionCharConverterModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-charConverter");
	}
}
