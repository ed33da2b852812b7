package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionIPTCModel;

/**
 * Client-side subclass of the IPTC action model that supplies a localized type name for display.
 */
public class ClientActionIPTCModel extends ActionIPTCModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionIPTCModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-IPTC");
	}
}
