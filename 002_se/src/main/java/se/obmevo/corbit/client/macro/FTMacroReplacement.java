/*
 * Builds a replacement macro for one character, passing that character both to the base class and
 * into the localized short and long descriptions.
 */
package se.obmevo.corbit.client.macro;

import com.pelbera.util.TextUtil;

import se.obmevo.macro.MacroStrings;
import se.obmevo.macro.impl.MacroReplacement;

public class FTMacroReplacement extends MacroReplacement {
	public FTMacroReplacement(String strChar) {
		super(strChar, new MacroStrings()
				.setShortDescription(TextUtil.get("macro-replacement-shortDescriptioin", strChar))
				.setLongDescription(TextUtil.get("macro-replacement-longDescriptioin", strChar)));
	}
}
