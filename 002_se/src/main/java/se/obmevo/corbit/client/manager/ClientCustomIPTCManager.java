/*
 * Holds the client's IPTC field models: built-in defaults plus those held by the model manager, in
 * one observable list with a lazily made sorted view. The add and remove callbacks keep that list
 * in step with the manager. Lookups scan the sorted view under its lock.
 */
package se.obmevo.corbit.client.manager;

import java.util.Comparator;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;

import se.obmevo.corbit.client.AClientModelManager;
import se.obmevo.corbit.common.FTIPTCManager;
import se.obmevo.corbit.common.IPTCModel;

public class ClientCustomIPTCManager extends AClientModelManager<IPTCModel> {
	private ObservableList<IPTCModel> mlstAll;
	private SortedList<IPTCModel> mlstAllSorted;

	public SortedList<IPTCModel> allIPTC() {
		if (this.mlstAllSorted == null) {
			this.mlstAllSorted = new SortedList<IPTCModel>(this.allIPTCImpl(), new Comparator<IPTCModel>() {

				@Override
				public int compare(IPTCModel o1, IPTCModel o2) {
					// Ascending by field number, so field 5 against field 120 gives -115 and 5
					// comes first.
					return o1.getField() - o2.getField();
				}
			});
		}
		return this.mlstAllSorted;
	}

	private ObservableList<IPTCModel> allIPTCImpl() {
		if (this.mlstAll == null) {
			this.mlstAll = FXCollections.observableArrayList();
			// Defaults go in before the manager's models, and both kinds stay in the same list.
			this.mlstAll.addAll(FTIPTCManager.defaultIPTCFields());
			this.mlstAll.addAll(this.getDataModels());
		}
		return this.mlstAll;
	}

	public IPTCModel getModelWithField(int iField) {
		// Returns the first match in sorted order, so with duplicate field numbers the earlier
		// sorted entry wins; null if none.
		synchronized (this.allIPTC()) {
			for (IPTCModel xmp : this.allIPTC())
				if (xmp.getField() == iField)
					return xmp;
			return null;
		}
	}

	public IPTCModel getModelWithVCID(String strVCID) {
		synchronized (this.allIPTC()) {
			for (IPTCModel xmp : this.allIPTC())
				if (xmp.getVCID().equals(strVCID))
					return xmp;
			return null;
		}
	}

	@Override
	protected void itemsAdded(List<? extends IPTCModel> lstData) {
		// The sorted view tracks this list, so added models show up there in order.
		this.allIPTCImpl().addAll(lstData);

	}

	@Override
	protected void itemsRemoved(List<? extends IPTCModel> lstData) {
		this.allIPTCImpl().removeAll(lstData);
	}

}
