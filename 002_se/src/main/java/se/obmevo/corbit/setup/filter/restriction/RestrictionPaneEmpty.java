/*
 * Placeholder restriction pane with no controls of its own. Clearing, saving and loading do
 * nothing, the restriction ID it reports is empty, and it returns no model.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.FilterRestrictionSetup;
import se.obmevo.corbit.common.FilterRestrictionModel;

public class RestrictionPaneEmpty extends FilterRestrictionSetup 
	{

	@Override
	public String getHumanName()
		{
		return TextUtil.get("restrictionEmpty");
		}

	@Override
	protected void clearImpl()
		{
		
		}

	@Override
	public String getRestrictionID()
		{
		return "";
		}

	@Override
	public FilterRestrictionModel getRestrictionModel()
		{
		// Callers get null here instead of a model, so nothing is built for this pane.
		return null;
		}

	@Override
	public void saveRestrictionModel(FilterRestrictionModel mod)
		{
		
		}

	@Override
	public void setRestrictionModelImpl(FilterRestrictionModel mod)
		{
		
		}


	}
