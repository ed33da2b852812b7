/*
 * Client-side subclass of the shared multi-folder source model that returns the localized text
 * stored under sourceType-multiFolder as its type name.
 */
package se.obmevo.corbit.client.workflowcomponent.source;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.source.SourceMultiFolderModel;

public class ClientSourceMultiFolderModel extends SourceMultiFolderModel
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("sourceType-multiFolder");
	}
}
