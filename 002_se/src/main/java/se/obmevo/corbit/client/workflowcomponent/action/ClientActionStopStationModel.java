package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionStopStationModel;

/**
 * Client-side subclass of the stopStation action model that supplies a localized type name for display.
 */
public class ClientActionStopStationModel extends ActionStopStationModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionStopStationModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-stopStation");
	}
}
