/*
 * Restriction pane built on the macro-text pane with the full macro list; it only adds the
 * localized name and the ID "fileName".
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.CorbitClientUtil;

public class RestrictionPaneFileName extends ARestrictionPaneMacroText 
	{

	public RestrictionPaneFileName()
		{
		super(CorbitClientUtil.getMacroListFull());
		}

	@Override
	public String getHumanName()
		{
		return TextUtil.get("restrictionFileName");
		}

	@Override
	public String getRestrictionID()
		{
		return "fileName";
		}

	}
