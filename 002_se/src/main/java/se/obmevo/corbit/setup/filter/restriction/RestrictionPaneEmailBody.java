package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.CorbitClientUtil;

/**
 * Restriction pane that edits a macro-capable text value that the e-mail's body must match, for the
 * "emailBody" restriction; all editing behaviour comes from ARestrictionPaneMacroText.
 */
public class RestrictionPaneEmailBody extends ARestrictionPaneMacroText 
	{

	public RestrictionPaneEmailBody()
		{
		super(CorbitClientUtil.getMacroListFull());
		}

	@Override
	public String getHumanName()
		{
		return TextUtil.get("restrictionEmailBody");
		}

	@Override
	public String getRestrictionID()
		{
		return "emailBody";
		}

	}
