/*
 * Restriction pane built on the shared macro-text pane with the full macro list; it only adds the
 * localized name and the ID "emailSubject".
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.CorbitClientUtil;

public class RestrictionPaneEmailSubject extends ARestrictionPaneMacroText 
	{

	public RestrictionPaneEmailSubject()
		{
		super(CorbitClientUtil.getMacroListFull());
		}

	@Override
	public String getHumanName()
		{
		return TextUtil.get("restrictionEmailSubject");
		}

	@Override
	public String getRestrictionID()
		{
		return "emailSubject";
		}

	}
