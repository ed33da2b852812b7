package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionPDFMergeModel;

/**
 * Client-side subclass of the PDFMerge action model that supplies a localized type name for display.
 */
public class ClientActionPDFMergeModel extends ActionPDFMergeModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionPDFMergeModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-PDFMerge");
	}
}
