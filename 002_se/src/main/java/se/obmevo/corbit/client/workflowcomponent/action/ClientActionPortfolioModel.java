package se.obmevo.corbit.client.workflowcomponent.action;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.common.wcomponent.action.ActionPortfolioModel;

/**
 * Client-side subclass of the portfolio action model that supplies a localized type name for display.
 */
public class ClientActionPortfolioModel extends ActionPortfolioModel
{
	private static final long serialVersionUID = 1L;

	public ClientActionPortfolioModel()
	{
	}

	@Override
	public String getClientTypeName()
	{
		return TextUtil.get("actionType-portfolio");
	}
}
