/*
 * Supplies a count-type restriction pane with the MP3 year display text and identifier
 * "mp3int.year"; its constructor adds nothing.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

public class RestrictionPaneMP3Year extends ARestrictionPaneCount {

	public RestrictionPaneMP3Year() {

	}

	@Override
	public String getHumanName() {

		return TextUtil.get("restrictionMP3Year");

	}

	@Override
	public String getRestrictionID() {

		return "mp3int.year";

	}

}
