/*
 * Count-of-bytes pane from ARestrictionPaneFileSize, used as is; it only adds the localized name
 * and the ID "fileSize".
 */
package se.obmevo.corbit.setup.filter.restriction;

import com.pelbera.util.TextUtil;

public class RestrictionPaneFileSize extends ARestrictionPaneFileSize
	{

	public RestrictionPaneFileSize()
		{
		super();
		}

	@Override
	public String getHumanName()
		{
		return TextUtil.get("restrictionFileSize");
		}

	@Override
	public String getRestrictionID()
		{
		return "fileSize";
		}

	}
