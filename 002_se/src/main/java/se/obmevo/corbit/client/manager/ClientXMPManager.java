/*
 * Holds XMP property definitions in one lazily created observable list. It offers lookups by
 * prefix, by prefixed name, or by namespace and property name. Every access locks on that list.
 * The protected internal methods remove an entry by VCID or insert or update one by VCID.
 */
package se.obmevo.corbit.client.manager;

import java.io.IOException;
import java.sql.SQLException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.xmp.IXMPManager;

public class ClientXMPManager implements IXMPManager {

	private ObservableList<XMPModel> mlstXMPData;


	@Override
	public ObservableList<XMPModel> allXMP() {
		if(mlstXMPData == null) {
			mlstXMPData = FXCollections.observableArrayList();
		}
		return mlstXMPData;
	}


	@Override
	public String getNamespaceURIForPrefix(String strPrefix) {
		synchronized (allXMP()) {
			for (XMPModel modTmp : allXMP()) {
				if(modTmp.getPrefix().equals(strPrefix)) {
					return modTmp.getNamespaceURI();
				}
			}
		}
		return "";
	}


	@Override
	public XMPModel getXMP(String strProperty) {
		synchronized (allXMP()) {
			for (XMPModel modTmp : allXMP()) {
				if(modTmp.getPrefixAndName().equals(strProperty)) {
					return modTmp;
				}	
			}
		}
		return null;
	}


	@Override
	public XMPModel getXMP(String strNamespace, String strProperty) {
		synchronized (allXMP()) {
			for (XMPModel modTmp : allXMP()) {
				if(modTmp.getNamespaceURI().equals(strNamespace) && modTmp.getPropertyName().equals(strProperty)) {
					return modTmp;
				}
			}
		}
		return null;
	}


	public XMPModel removeItem(String strVCID, int iUserID) throws SQLException, TransformerException, IOException {
		return null;
	}


	/**
	 * Removing during the for-each is possible only because the method returns at once, before the
	 * iterator advances again.
	 */
	protected XMPModel removeItemInternally(String strVCID) {
		synchronized (allXMP()) {
			for (XMPModel modTmp : allXMP()) {
				if(modTmp.getVCID().equals(strVCID)) {
					allXMP().remove(modTmp);
					return modTmp;
				}
			}
		}
		return null;
	}


	@Override
	public XMPModel updateItem(XMPModel mod, int iUserID) throws SQLException, TransformerException, IOException {
		return null;
	}

	/**
	 * Acts as an upsert keyed by VCID. An existing entry keeps its identity and takes the new
	 * state through an XML round trip, so observers of that object see the change. If
	 * serialization fails, the error is printed, the old entry is left unchanged and nothing is
	 * added.
	 */
	protected void updateItemInternally(XMPModel mod) {
		synchronized (allXMP()) {
			boolean fExists = false;
			for (XMPModel modTmp : allXMP()) {
				if(modTmp.getVCID().equals(mod.getVCID())) {
					fExists = true;
					try {
						modTmp.setXML(mod.toXML());
					} catch (IOException e) {
						e.printStackTrace();
					}

					break;
				}
			}
			if(!fExists) {
				allXMP().add(mod);
			}
		}
	}

}
