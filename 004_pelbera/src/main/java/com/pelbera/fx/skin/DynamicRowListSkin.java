package com.pelbera.fx.skin;

import com.pelbera.fx.DynamicRowList;
import com.pelbera.fx.IRowItem;

import javafx.scene.control.skin.ListViewSkin;

/**
 * The skin of a {@link DynamicRowList}: a list view skin over its rows.
 */
public class DynamicRowListSkin<T extends IRowItem> extends ListViewSkin<T>
{
	public DynamicRowListSkin(DynamicRowList<T> control)
	{
		super(control);
	}
}
