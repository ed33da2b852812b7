/*
 * Configures a macro-text restriction pane with the full macro list, the MP3 album display text
 * and the identifier "mp3string.album".
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

import se.obmevo.corbit.client.CorbitClientUtil;

public class RestrictionPaneMP3Album extends ARestrictionPaneMacroText {

	public RestrictionPaneMP3Album() {
		super(CorbitClientUtil.getMacroListFull());

	}

	@Override
	public String getHumanName() {

		return TextUtil.get("restrictionMP3Album");

	}

	@Override
	public String getRestrictionID() {

		return "mp3string.album";

	}

}
