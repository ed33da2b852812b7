package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.CorbitClientUtil;

/**
 * Restriction pane that edits a macro-capable text value that the names of the e-mail's attachments must match, for the
 * "attName" restriction; all editing behaviour comes from ARestrictionPaneMacroText.
 */
public class RestrictionPaneAttachmentName extends ARestrictionPaneMacroText 
	{

	public RestrictionPaneAttachmentName()
		{
		super(CorbitClientUtil.getMacroListFull());
		}

	@Override
	public String getHumanName()
		{
		return TextUtil.get("restrictionAttachmentName");
		}

	@Override
	public String getRestrictionID()
		{
		return "attName";
		}

	}
