package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionImageMagickModel;

/**
 * Client-side subclass of the imageMagick action model that supplies a localized type name for display.
 */
public class ClientActionImageMagickModel extends ActionImageMagickModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionImageMagickModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-imageMagick");
	}
}
