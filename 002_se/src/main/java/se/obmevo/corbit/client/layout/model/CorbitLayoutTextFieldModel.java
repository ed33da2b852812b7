/*
 * Text field model whose only addition is a default type name looked up by text key.
 */
package se.obmevo.corbit.client.layout.model;

import com.pelbera.layout.LayoutTextFieldModel;
import com.pelbera.util.TextUtil;

public class CorbitLayoutTextFieldModel extends LayoutTextFieldModel
{	
	private static final long serialVersionUID = 1L;

	@Override
	public String createDefaultTypeName()
		{
			return TextUtil.get("layoutType-textField");
		}
}
