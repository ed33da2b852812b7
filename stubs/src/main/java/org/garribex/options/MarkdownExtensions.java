/*
 * Stand-in for the markdown editor's extension list (not served by any registry). The client only
 * renders CommonMark, which flexmark's core parser handles with no extension; the FlexMark
 * renderer type would add extension artifacts that the client does not use.
 */
package org.garribex.options;

import java.util.Collections;
import java.util.List;

import com.vladsch.flexmark.util.misc.Extension;

public class MarkdownExtensions
{
	public static List<Extension> getFlexmarkExtensions(Options.RendererType rendererType)
	{
		return Collections.emptyList();
	}
}
