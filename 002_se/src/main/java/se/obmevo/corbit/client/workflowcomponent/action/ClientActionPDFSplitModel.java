package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionPDFSplitModel;

/**
 * Client-side subclass of the PDFSplit action model that supplies a localized type name for display.
 */
public class ClientActionPDFSplitModel extends ActionPDFSplitModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionPDFSplitModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-PDFSplit");
	}
}
