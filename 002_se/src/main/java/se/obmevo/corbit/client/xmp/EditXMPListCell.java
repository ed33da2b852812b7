/*
 * Renders one XMP insert entry as a list row. The title is the readable name of the chosen XMP
 * field, and the subtitle is "[edit option] value". Delete requests are passed on to the owning
 * list's delegate.
 */
package se.obmevo.corbit.client.xmp;

import com.pelbera.fx.BListView;

import se.obmevo.corbit.client.ADefaultListCell;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.XMPInsertModel;

public class EditXMPListCell extends ADefaultListCell<XMPInsertModel> {

	public EditXMPListCell() {
	}

	@Override
	protected void doDeleteItem() {
		// The delete only happens when the hosting list is a BListView with a delegate set; in any
		// other case the request is ignored.
		if ((getListView() instanceof BListView) && (((BListView<?>)getListView()).getDelegate() != null)) {
			((BListView<XMPInsertModel>)getListView()).getDelegate().deleteCell(this);
		}
	}

	@Override
	protected void updateItemImpl(XMPInsertModel item) {
		super.updateItemImpl(item);
		getPaneTitleSubtitle().titleProperty().set(CorbitClientUtil.getHumanName(CorbitClientUtil.getCustomXMPManager().getModelWithNamespaceProperty(item.getXMPNamespace(), item.getXMPProperty())));
		// For example, a value of "abc" gives a subtitle of "[" plus the option's readable name
		// plus "] abc".
		getPaneTitleSubtitle().subtitleProperty().set(new StringBuilder("[").append(CorbitClientUtil.getHumanName(item.getEditOption())).append("] ").append(item.getValue()).toString());
	}

}
