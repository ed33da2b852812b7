package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

/**
 * Count restriction on the number of the e-mail's attachments, with all of its controls inherited
 * unchanged.
 */
public class RestrictionPaneAttachmentCount extends ARestrictionPaneCount {

	public RestrictionPaneAttachmentCount() {

	}

	@Override
	public String getHumanName() {

		return TextUtil.get("restrictionAttachmentCount");

	}

	@Override
	public String getRestrictionID() {

		return "attCount";

	}

}
