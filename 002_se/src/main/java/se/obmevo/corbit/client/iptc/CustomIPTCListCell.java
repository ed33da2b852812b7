package se.obmevo.corbit.client.iptc;

import se.obmevo.corbit.client.ADefaultListCell;
import se.obmevo.corbit.common.IPTCModel;

/**
 * Cell for the custom IPTC field list: the field's name with its field number below.
 */
public class CustomIPTCListCell extends ADefaultListCell<IPTCModel>
{
	@Override
	protected void updateItemImpl(IPTCModel it)
	{
		super.updateItemImpl(it);

		getPaneTitleSubtitle().subtitleProperty().set((it == null) ? "" : String.valueOf(it.getField()));
	}
}
