package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionFeedbackUploadModel;

/**
 * Client-side subclass of the feedbackUpload action model that supplies a localized type name for display.
 */
public class ClientActionFeedbackUploadModel extends ActionFeedbackUploadModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionFeedbackUploadModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-feedbackUpload");
	}
}
