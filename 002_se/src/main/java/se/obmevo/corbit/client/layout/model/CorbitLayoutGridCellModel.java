/*
 * Grid cell model whose default type name adds its position, e.g. the localized label followed by
 * " [2, 0]" for x 2, y 0.
 */
package se.obmevo.corbit.client.layout.model;

import com.pelbera.layout.LayoutGridCellModel;
import com.pelbera.util.TextUtil;

public class CorbitLayoutGridCellModel extends  LayoutGridCellModel
{
	private static final long serialVersionUID = 1L;

	@Override
	public String createDefaultTypeName()
	{
		return TextUtil.get("layoutType-gridCell")+" ["+getGridPositionX()+", "+getGridPositionY()+"]";
	}
}
