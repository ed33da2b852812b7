package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

/**
 * Time restriction on the time the e-mail was sent, with its controls and loading inherited from
 * the time pane.
 */
public class RestrictionPaneEmailSent extends ARestrictionPaneTime {

	public RestrictionPaneEmailSent() {

	}

	@Override
	public String getHumanName() {

		return TextUtil.get("restrictionEmailSent");

	}

	@Override
	public String getRestrictionID() {

		return "emailSent";

	}

}
