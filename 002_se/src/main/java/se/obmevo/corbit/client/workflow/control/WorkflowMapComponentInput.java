/*
 * An input connector pane on a map component, styled by a fixed CSS class. It holds the owning
 * component's VIID, its own UID, the side it sits on and its index on that side; unlike the output
 * connector it has no drag handling.
 */
package se.obmevo.corbit.client.workflow.control;

import java.util.UUID;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Side;
import javafx.scene.layout.StackPane;

public class WorkflowMapComponentInput extends StackPane {

	private static final String DEFAULT_STYLE_CLASS = "station-workflow-component-input";
	
	private StringProperty mpropComponentVIID, mpropUID;
	private Side mside;
	private int miIndex;
	
	public WorkflowMapComponentInput() {
		super();

		getStyleClass().setAll(DEFAULT_STYLE_CLASS);
		
	}
    		
	public StringProperty componentVIIDProperty() {
		if (mpropComponentVIID == null) {
			mpropComponentVIID = new SimpleStringProperty(this, "component VIID", "");
		}
		return mpropComponentVIID;
	}

	public String getComponentVIID() {
		return componentVIIDProperty().get();
	}

	public int getIndex() {
		return miIndex;
	}
	
	public Side getSide() {
		return mside;
	}

	public String getUID() {
		return uidProperty().get();
	}
	
	/**
	 * On first access the UID is a fresh random UUID, so each input gets a distinct identifier
	 * unless setUID replaces it.
	 */
	public StringProperty uidProperty() {
		if (mpropUID == null) {
			mpropUID = new SimpleStringProperty(this, "UID", UUID.randomUUID().toString());
		}
		return mpropUID;
	}

	public void setComponentVIID(String str) {
		componentVIIDProperty().set(str);
	}

	public void setIndex(int iIndex) {
		miIndex = iIndex;
	}
	
	public void setSide(Side side) {
		mside = side;
	}
	
	public void setUID(String strUID) {
		uidProperty().set(strUID);
	}
	
}
