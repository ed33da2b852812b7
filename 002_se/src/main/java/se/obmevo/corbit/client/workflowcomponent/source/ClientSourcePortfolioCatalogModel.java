/*
 * Client-side subclass of the shared portfolio catalog source model that returns the localized
 * text stored under sourceType-portfolioCatalog as its type name.
 */
package se.obmevo.corbit.client.workflowcomponent.source;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.source.SourcePortfolioCatalogModel;

public class ClientSourcePortfolioCatalogModel extends SourcePortfolioCatalogModel
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("sourceType-portfolioCatalog");
	}
}
