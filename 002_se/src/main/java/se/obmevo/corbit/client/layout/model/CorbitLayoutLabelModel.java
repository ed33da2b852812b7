/*
 * Label model whose text starts as a localized default string and whose default type name is
 * localized too.
 */
package se.obmevo.corbit.client.layout.model;

import com.pelbera.layout.LayoutLabelModel;
import com.pelbera.util.TextUtil;

public class CorbitLayoutLabelModel extends LayoutLabelModel
{
	private static final long serialVersionUID = 1L;
	
	public CorbitLayoutLabelModel() {
		
		setText(TextUtil.get("layoutLabelDefaultText"));
	}

	@Override
	public String createDefaultTypeName()
		{
			return TextUtil.get("layoutType-label");
		}
}
