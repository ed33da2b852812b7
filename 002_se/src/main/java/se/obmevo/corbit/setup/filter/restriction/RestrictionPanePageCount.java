/*
 * Supplies a count-type restriction pane with the page count display text and identifier
 * "pageCount"; its constructor adds nothing.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

public class RestrictionPanePageCount extends ARestrictionPaneCount {

	public RestrictionPanePageCount() {


	}

	@Override
	public String getHumanName() {

		return TextUtil.get("restrictionPageCount");

	}

	@Override
	public String getRestrictionID() {

		return "pageCount";

	}

}
