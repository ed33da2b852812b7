/*
 * List cell that keeps the default rendering and sets the subtitle to the model's prefix and name,
 * or to empty text when the cell holds no item.
 */
package se.obmevo.corbit.client.xmp;

import se.obmevo.corbit.client.ADefaultListCell;
import se.obmevo.corbit.common.xmp.XMPModel;

public class CustomXMPListCell extends ADefaultListCell<XMPModel>
{
	@Override
	protected void updateItemImpl(XMPModel it)
	{
		super.updateItemImpl(it);

		getPaneTitleSubtitle().subtitleProperty().set((it == null) ? "" : it.getPrefixAndName());
	}
}
