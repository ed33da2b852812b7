/*
 * Client-side subclass of the shared folder filter model that returns the localized text stored
 * under filterTypeFolder as its type name.
 */
package se.obmevo.corbit.client.workflowcomponent.filter;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.filter.FilterFolderModel;

public class ClientFilterFolderModel extends FilterFolderModel
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("filterTypeFolder");
	}
}
