package com.pelbera.fx.skin;

import com.pelbera.fx.DynamicRowList;
import com.pelbera.fx.IRowItem;

import javafx.scene.control.ListCell;
import javafx.scene.control.skin.ListViewSkin;

/**
 * The skin of a {@link DynamicRowList}: a list view skin over its rows. An empty list shows an
 * empty cell with the add button ("hasAddButton"), which inserts the first row.
 */
public class DynamicRowListSkin<T extends IRowItem> extends ListViewSkin<T>
{
	public DynamicRowListSkin(DynamicRowList<T> control)
	{
		super(control);
		ListCell<T> cell = control.getCellFactory().call(control);
		cell.getProperties().put("hasAddButton", Boolean.TRUE);
		control.setPlaceholder(cell);
	}

	@Override
	protected void layoutChildren(double x, double y, double w, double h)
	{
		super.layoutChildren(x, y, w, h);
		// While the placeholder shows, the rows' flow takes the list's width but no height: at full height it
		// filled itself with empty cells, and rows added at once landed in them unseen
		if (getItemCount() == 0)
			getVirtualFlow().resizeRelocate(x, y, w, 0);
	}
}
