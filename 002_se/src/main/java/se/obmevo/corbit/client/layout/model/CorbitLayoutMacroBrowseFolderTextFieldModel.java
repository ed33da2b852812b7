/*
 * Text field model that reports the layout type ID macro-browse-folder-textfield and takes its
 * default type name from a text key.
 */
package se.obmevo.corbit.client.layout.model;

import com.pelbera.layout.LayoutTextFieldModel;
import com.pelbera.util.TextUtil;

public class CorbitLayoutMacroBrowseFolderTextFieldModel extends LayoutTextFieldModel
{
	private static final long serialVersionUID = 1L;
	
	@Override
	public String createDefaultTypeName()
		{
			return TextUtil.get("layoutType-macroBrowseFolderTextField");
		}

	@Override
	public String getLayoutTypeID()
	{
		return "macro-browse-folder-textfield";
	}

}
