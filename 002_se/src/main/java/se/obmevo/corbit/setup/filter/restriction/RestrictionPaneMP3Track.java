/*
 * Supplies a count-type restriction pane with the MP3 track display text and identifier
 * "mp3int.track"; its constructor adds nothing.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

public class RestrictionPaneMP3Track extends ARestrictionPaneCount {

	public RestrictionPaneMP3Track() {

	}

	@Override
	public String getHumanName() {

		return TextUtil.get("restrictionMP3Track");

	}

	@Override
	public String getRestrictionID() {

		return "mp3int.track";

	}

}
