package se.obmevo.corbit.client.iptc;

import com.pelbera.fx.BListView;

import javafx.scene.control.ListView;

import se.obmevo.corbit.client.ADefaultListCell;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.IPTCInsertModel;

public class EditIPTCListCell extends ADefaultListCell<IPTCInsertModel> {
	@Override
	protected void doDeleteItem() {
		final ListView<IPTCInsertModel> view = getListView();

		// Deletion happens only when the view is a BListView with a delegate set; otherwise the
		// request does nothing.
		if (view instanceof BListView && ((BListView<IPTCInsertModel>) view).getDelegate() != null) {
			((BListView<IPTCInsertModel>) view).getDelegate().deleteCell(this);
		}
	}

	@Override
	protected void updateItemImpl(IPTCInsertModel item) {
		super.updateItemImpl(item);
		getPaneTitleSubtitle().titleProperty().set(CorbitClientUtil.getHumanName(CorbitClientUtil.getCustomIPTCManager().getModelWithField(item.getIPTCField())));
		getPaneTitleSubtitle().subtitleProperty().set(new StringBuilder("[").append(CorbitClientUtil.getHumanName(item.getEditOption())).append("] ").append(item.getValue()).toString());
	}
}
