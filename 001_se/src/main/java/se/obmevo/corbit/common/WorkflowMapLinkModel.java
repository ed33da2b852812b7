/*
 * Describes one link in a workflow map, joining a connector on a source component to a connector
 * on a destination component. A component is named by its VIID and a connector by its UID, and all
 * four ends are kept as string properties of the base model.
 */
package se.obmevo.corbit.common;

import com.pelbera.APropertyModel;

public class WorkflowMapLinkModel extends APropertyModel {

	public WorkflowMapLinkModel() {
	}

	/**
	 * Sets the four ends through the setters, so they are stored the same way as later edits.
	 */
	public WorkflowMapLinkModel(String strSourceComponentVIID, String strSourceConnectorUID, String strDestinationComponentVIID, String strDestinationConnectorUID) {
		this();

		setSourceComponentVIID(strSourceComponentVIID);
		setSourceConnectorUID(strSourceConnectorUID);
		setDestinationComponentVIID(strDestinationComponentVIID);
		setDestinationConnectorUID(strDestinationConnectorUID);
	}

	/**
	 * Each getter returns an empty string when the value was never set.
	 */
	public String getDestinationComponentVIID() {
		return getModelProperty(P_DESTINATION_COMPONENT_VIID, "");
	}

	public String getDestinationConnectorUID() {
		return getModelProperty(P_DESTINATION_CONNECTOR_UID, "");
	}

	public String getSourceComponentVIID() {
		return getModelProperty(P_SOURCE_COMPONENT_VIID, "");
	}

	public String getSourceConnectorUID() {
		return getModelProperty(P_SOURCE_CONNECTOR_UID, "");
	}

	public void setDestinationComponentVIID(String strVIID) {
		setModelProperty(P_DESTINATION_COMPONENT_VIID, strVIID);
	}

	public void setDestinationConnectorUID(String strUID) {
		setModelProperty(P_DESTINATION_CONNECTOR_UID, strUID);
	}

	public void setSourceComponentVIID(String strVIID) {
		setModelProperty(P_SOURCE_COMPONENT_VIID, strVIID);
	}

	public void setSourceConnectorUID(String strUID) {
		setModelProperty(P_SOURCE_CONNECTOR_UID, strUID);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		// For source A with connector 1 and destination B with connector 2 this yields
		// "Link[source (A - 1) destination(B - 2)]"; unset parts appear as empty text.
		StringBuilder sb = new StringBuilder("Link[source (");
		sb.append(getSourceComponentVIID()).append(" - ").append(getSourceConnectorUID()).append(") destination(");
		sb.append(getDestinationComponentVIID()).append(" - ").append(getDestinationConnectorUID()).append(")]");

		return sb.toString();
	}

	private static final long serialVersionUID = 1L;

	public static final String P_SOURCE_COMPONENT_VIID = "sourceComponentVIID";
	public static final String P_SOURCE_CONNECTOR_UID = "sourceConnectorUID";
	public static final String P_DESTINATION_COMPONENT_VIID = "destinationComponentVIID";
	public static final String P_DESTINATION_CONNECTOR_UID = "destinationConnectorUID";
}
