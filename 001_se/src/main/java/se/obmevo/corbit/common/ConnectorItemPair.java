/*
 * Serializable pairing of a connector ID with the item passed through that connector.
 */
package se.obmevo.corbit.common;

import java.io.Serializable;

import se.obmevo.IItemWrapper;

public class ConnectorItemPair implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String		mstrConnectorID;
	private IItemWrapper	mitem;

	public ConnectorItemPair(String strConnectorID, IItemWrapper item) {
		setConnectorID(strConnectorID);
		setItem(item);
	}

	public String getConnectorID() {
		// A null ID reads as an empty string, while the field itself keeps null.
		return mstrConnectorID == null ? "" : mstrConnectorID;
	}

	public IItemWrapper getItem() {
		return mitem;
	}

	public void setConnectorID(String strConnectorID) {
		mstrConnectorID = strConnectorID;
	}

	public void setItem(IItemWrapper item) {
		mitem = item;
	}
}
