package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.CorbitClientUtil;

/**
 * Restriction pane that edits a macro-capable text value that the e-mail's sender must match, for the
 * "emailSender" restriction; all editing behaviour comes from ARestrictionPaneMacroText.
 */
public class RestrictionPaneEmailSender extends ARestrictionPaneMacroText 
	{

	public RestrictionPaneEmailSender()
		{
		super(CorbitClientUtil.getMacroListFull());
		}

	@Override
	public String getHumanName()
		{
		return TextUtil.get("restrictionEmailSender");
		}

	@Override
	public String getRestrictionID()
		{
		return "emailSender";
		}

	}
