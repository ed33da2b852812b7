/*
 * A navigator item that also records a transfer type and passes model listing and default-model
 * creation on to its content; the constructor accepts only a CorbitTransferNavigatorContent for
 * that content.
 */
package se.obmevo.corbit.client;

import com.pelbera.AVersionModel;
import com.pelbera.fx.NavigatorItem;

import javafx.collections.ObservableList;
import javafx.scene.Node;

public class CorbitTransferableNavigatorItem extends NavigatorItem {

    private TransferType mtypeTransfer;

    public CorbitTransferableNavigatorItem(String strTitle, CorbitTransferNavigatorContent nodeRegularContent, Node nodeLoading, TransferType transferType) {
        super(strTitle, nodeRegularContent, nodeLoading);
        mtypeTransfer = transferType;
    }

    public AVersionModel createDefaultModel(String strTypeID) {
        return getRegularNode().createDefaultModel(strTypeID);
    }

    @SuppressWarnings("unchecked")
    public ObservableList<? extends AVersionModel> getItems() {
        return (ObservableList<? extends AVersionModel>) getRegularNode().getItems();
    }

    @Override
    protected CorbitTransferNavigatorContent getRegularNode() {
        return (CorbitTransferNavigatorContent)super.getRegularNode();
    }

	public TransferType getTransferType() {
		return mtypeTransfer;
	}
}
