/*
 * Grid model that fills each cell with a CorbitLayoutGridCellModel and has a localized type name.
 */
package se.obmevo.corbit.client.layout.model;

import com.pelbera.layout.LayoutGridCellModel;
import com.pelbera.layout.LayoutGridModel;
import com.pelbera.util.TextUtil;

public class CorbitLayoutGridModel extends LayoutGridModel
{
	private static final long serialVersionUID = 1L;

	@Override
	protected LayoutGridCellModel createCell(int iRow, int iCol)
	{
		// setGridPosition takes the column first, so row 1, column 3 becomes position (3, 1).
		return new CorbitLayoutGridCellModel().setGridPosition(iCol, iRow);
	}
	
	@Override
	public String createDefaultTypeName()
		{
			return TextUtil.get("layoutType-grid");
		}
}
