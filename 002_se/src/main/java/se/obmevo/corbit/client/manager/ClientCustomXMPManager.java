/*
 * Holds the client's XMP property models in one observable list with a lazily made sorted view.
 * Both are static, so every instance of this manager reads and changes the same list. Models
 * arrive through addDefaultXMP and the manager's add and remove callbacks. Lookups scan the sorted
 * view under its lock.
 */
package se.obmevo.corbit.client.manager;

import java.util.Comparator;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;

import se.obmevo.corbit.client.AClientModelManager;
import se.obmevo.corbit.common.xmp.XMPModel;

public class ClientCustomXMPManager extends AClientModelManager<XMPModel> {
	/**
	 * Static, so the list is shared by all instances, not owned by one.
	 */
	private static ObservableList<XMPModel> mlstAll;
	private static SortedList<XMPModel> mlstAllSorted;

	/**
	 * Puts a built-in model into the shared list, next to the ones that come from the manager.
	 */
	public void addDefaultXMP(XMPModel xmp) {
		this.allXMPImpl().add(xmp);
	}

	public SortedList<XMPModel> allXMP() {
		if (mlstAllSorted == null) {
			mlstAllSorted = new SortedList<XMPModel>(this.allXMPImpl(), new Comparator<XMPModel>() {

				@Override
				public int compare(XMPModel o1, XMPModel o2) {
					// Sorts by namespace URI, then by display name within a namespace; "a:" before
					// "b:" whatever the names.
					int iNS = o1.getNamespaceURI().compareTo(o2.getNamespaceURI());
					return iNS == 0 ? o1.getPropertyHumanName().compareTo(o2.getPropertyHumanName()) : iNS;
				}
			});
		}
		return mlstAllSorted;
	}

	private ObservableList<XMPModel> allXMPImpl() {
		if (mlstAll == null) {
			mlstAll = FXCollections.observableArrayList();
			mlstAll.addListener(new ListChangeListener<XMPModel>() {
				@Override
				public void onChanged(ListChangeListener.Change<? extends XMPModel> c) {
					while (c.next()) {
						List<? extends XMPModel> lst = c.getAddedSubList();
						lst = c.getRemoved();
					}
				}
			});
		}
		return mlstAll;
	}

	public XMPModel getModelWithNamespaceProperty(String strNS, String strProperty) {
		synchronized (this.allXMP()) {
			// Matches on the raw property name, not the display name used for sorting.
			for (XMPModel xmp : this.allXMP())
				if (xmp.getNamespaceURI().equals(strNS) && xmp.getPropertyName().equals(strProperty))
					return xmp;
			return null;
		}
	}

	public XMPModel getModelWithVCID(String strVCID) {
		synchronized (this.allXMP()) {
			for (XMPModel xmp : this.allXMP())
				if (xmp.getVCID().equals(strVCID))
					return xmp;
			return null;
		}
	}

	@Override
	protected void itemsAdded(List<? extends XMPModel> lstData) {
		this.allXMPImpl().addAll(lstData);
	}

	@Override
	protected void itemsRemoved(List<? extends XMPModel> lstData) {
		this.allXMPImpl().removeAll(lstData);
	}
}
