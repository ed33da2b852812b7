/*
 * Stand-in for the options class of the markdown editor whose preview the client embeds (not
 * served by any registry). Only the members the client calls: the stored markdown renderer type.
 */
package org.garribex.options;

import java.util.prefs.Preferences;

import org.garribex.util.PrefsEnumProperty;

public class Options
{
	public enum RendererType { CommonMark, FlexMark };

	private static final PrefsEnumProperty<RendererType> markdownRenderer = new PrefsEnumProperty<>();

	public static void load(Preferences options)
	{
		markdownRenderer.init(options, "markdownRenderer", RendererType.CommonMark);
	}
}
