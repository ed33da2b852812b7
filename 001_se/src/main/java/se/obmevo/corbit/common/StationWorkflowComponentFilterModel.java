/*
 * Describes a filter step of a station workflow with three connector UIDs kept as string
 * properties: one for the pass output, one for the no-pass output and one for pass-on. Each getter
 * returns an empty string when the value was never set, and unlike the action model the pass-on
 * UID is not generated on first read.
 */
package se.obmevo.corbit.common;

public class StationWorkflowComponentFilterModel extends AStationWorkflowComponentModel {

	public String getConnectorOutputNoPassUID() {

		return getModelProperty(P_CONNECTOR_OUTPUT_NO_PASS_UID, "");
	}

	public String getConnectorOutputPassUID() {
		return getModelProperty(P_CONNECTOR_OUTPUT_PASS_UID, "");
	}

	public String getConnectorPassonUID() {
		return getModelProperty(P_CONNECTOR_PASSON_UID, "");
	}

	/**
	 * @see se.obmevo.corbit.common.AStationWorkflowComponentModel#getWorkflowComponentType()
	 */
	@Override
	public StationWorkflowComponentType getWorkflowComponentType() {

		return StationWorkflowComponentType.FILTER;
	}

	public void setConnectorOutputNoPassUID(String strUID) {

		setModelProperty(P_CONNECTOR_OUTPUT_NO_PASS_UID, strUID);
	}

	public void setConnectorOutputPassUID(String strUID) {
		setModelProperty(P_CONNECTOR_OUTPUT_PASS_UID, strUID);
	}

	public void setConnectorPassonUID(String strUID) {
		setModelProperty(P_CONNECTOR_PASSON_UID, strUID);
	}

	// properties

	private static final long serialVersionUID = 1L;

	private final static String P_CONNECTOR_OUTPUT_PASS_UID = "connector.output.1.pass.UID";

	private final static String P_CONNECTOR_OUTPUT_NO_PASS_UID = "connector.output.1.noPass.UID";
	private final static String P_CONNECTOR_PASSON_UID = "connector.passon.UID";

}
