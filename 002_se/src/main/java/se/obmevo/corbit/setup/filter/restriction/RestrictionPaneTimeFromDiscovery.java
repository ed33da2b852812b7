/*
 * Gives a time-based restriction pane the time-from-discovery display text and the identifier
 * "timeFromDiscovery"; its constructor adds nothing.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

public class RestrictionPaneTimeFromDiscovery extends ARestrictionPaneTime {

	public RestrictionPaneTimeFromDiscovery() {


	}

	@Override
	public String getHumanName() {

		return TextUtil.get("restrictionTimeFromDiscovery");

	}

	@Override
	public String getRestrictionID() {

		return "timeFromDiscovery";

	}

}
