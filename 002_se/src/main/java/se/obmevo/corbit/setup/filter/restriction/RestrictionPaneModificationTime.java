/*
 * Gives a time-based restriction pane the modification-time display text and the identifier
 * "modificationTime". The constructor adds nothing, and the setRestrictionModelImpl override only
 * forwards to the parent, so loading behaves as in the base pane.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.corbit.common.FilterRestrictionModel;

public class RestrictionPaneModificationTime extends ARestrictionPaneTime {

	public RestrictionPaneModificationTime() {


	}

	@Override
	public String getHumanName() {

		return TextUtil.get("restrictionModificationTime");

	}

	@Override
	public String getRestrictionID() {

		return "modificationTime";

	}

	@Override
	public void setRestrictionModelImpl(FilterRestrictionModel mod) throws XPathExpressionException, IllegalArgumentException {

		super.setRestrictionModelImpl(mod);

	}

}
