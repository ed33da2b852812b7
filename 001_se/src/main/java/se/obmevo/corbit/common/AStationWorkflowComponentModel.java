/*
 * Base model for station workflow components that gives every new instance a random UUID as its
 * input connector ID and leaves the component type to subclasses.
 */
package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;

import java.util.UUID;

public abstract class AStationWorkflowComponentModel extends AVersionModel { 

	public AStationWorkflowComponentModel() {
		 
		// Generera input-UID här, den behövs alltid.
		setModelProperty(P_CONNECTOR_INPUT_UID,	UUID.randomUUID().toString());
	}

	/**
	 * Korrekt komponenttyp.
	 */
	public abstract StationWorkflowComponentType getWorkflowComponentType();
	 
	public String getConnectorInputUID(){
		
		// Returns null when the property is absent.
		return (getModelProperty(P_CONNECTOR_INPUT_UID, null));
	}

	private static final long serialVersionUID = 1L; 
	
	// Inputid.
	private static final String P_CONNECTOR_INPUT_UID = "connector.input.UID";
}
