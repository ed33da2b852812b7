/*
 * Serializable drag payload for a link drawn from a component's connector. It holds the component
 * VIID, the connector UID and an x/y position, all set once by the constructor and read back
 * through getters.
 */
package se.obmevo.corbit.client;

import java.io.Serializable;

public class WorkflowComponentLinkDragObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mstrVIID;
	private String mstrConnectorUID;
	private double mdX;
	private double mdY;

	public WorkflowComponentLinkDragObject(String strVIID, String strConnectorUID, double dX, double dY) {
		mstrVIID = strVIID;
		mstrConnectorUID = strConnectorUID;
		mdX = dX;
		mdY = dY;
	}

	public String getComponentVIID() {
		return mstrVIID;
	}

	public String getConnectorUID() {
		return mstrConnectorUID;
	}

	public double getX() {
		return mdX;
	}

	public double getY() {
		return mdY;
	}
}
