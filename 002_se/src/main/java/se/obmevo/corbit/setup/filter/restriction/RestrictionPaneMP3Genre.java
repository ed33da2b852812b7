/*
 * Configures a macro-text restriction pane with the full macro list, the MP3 genre display text
 * and the identifier "mp3string.genre".
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.CorbitClientUtil;

public class RestrictionPaneMP3Genre extends ARestrictionPaneMacroText {

	public RestrictionPaneMP3Genre() {
		super(CorbitClientUtil.getMacroListFull());

	}

	@Override
	public String getHumanName() {

		return TextUtil.get("restrictionMP3Genre");

	}

	@Override
	public String getRestrictionID() {

		return "mp3string.genre";

	}

}
