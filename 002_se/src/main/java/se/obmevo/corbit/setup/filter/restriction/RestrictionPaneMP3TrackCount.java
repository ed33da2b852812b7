/*
 * Supplies a count-type restriction pane with the MP3 track count display text and identifier
 * "mp3int.trackCount"; its constructor adds nothing.
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

public class RestrictionPaneMP3TrackCount extends ARestrictionPaneCount {

	public RestrictionPaneMP3TrackCount() {

	}

	@Override
	public String getHumanName() {

		return TextUtil.get("restrictionMP3TrackCount");

	}

	@Override
	public String getRestrictionID() {

		return "mp3int.trackCount";

	}

}
