/*
 * Draws a link between two component connectors as a cubic curve, with all endpoint data held in a
 * WorkflowMapLinkModel. Every endpoint accessor fetches the named property from the current model
 * with getModelRealProperty. The source connector UID is mirrored as a style class so CSS can
 * style links per connector. Selection toggles the "selected" pseudo-class, and the tooltip text
 * is bound to the four endpoint values.
 */
package se.obmevo.corbit.client.workflow.control;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.css.PseudoClass;
import javafx.scene.shape.CubicCurve;

import se.obmevo.corbit.common.WorkflowMapLinkModel;

public class WorkflowMapComponentLink extends CubicCurve implements IWorkflowMapUIComponent {

	private static final String DEFAULT_STYLE_CLASS = "station-workflow-component-link";
	
	private ObjectProperty<WorkflowMapLinkModel> mpropModel;
	private BooleanProperty mpropSelected;
	
	private StringProperty mpropTooltipText;
	
	public WorkflowMapComponentLink() {
		getStyleClass().setAll(DEFAULT_STYLE_CLASS);
		
		// When the model is replaced, the old model's connector class is removed, a listener on
		// the new model's sourceConnectorUID swaps classes on later changes, and the new UID is
		// added if it is non-empty.
		stationWorkflowComponentLinkModelProperty().addListener((observable, oldModel, newModel) -> {
			if (oldModel != null && oldModel.getSourceConnectorUID().length() > 0) {
				getStyleClass().remove(oldModel.getSourceConnectorUID());
			}
			
			if (newModel != null) {
				newModel.getModelRealProperty("sourceConnectorUID").addListener((observable2, oldUID, newUID) -> {
					if (oldUID != null) {
						getStyleClass().remove(oldUID);
					}
					if (newUID != null) {
						getStyleClass().add(newUID);
					}	
				});
				
				if (newModel.getSourceConnectorUID().length() > 0) {
					getStyleClass().add(newModel.getSourceConnectorUID());
				}
			}
		});
		
		// sourceConnectorUIDProperty resolves through getModel, so this listener is attached to
		// the default model created at construction.
		sourceConnectorUIDProperty().addListener((observable, oldUID, newUID) -> {
			if (oldUID != null) {
				getStyleClass().remove(oldUID);
			}
			if (newUID != null) {
				getStyleClass().add(newUID);
			}		
		});
		
		// An empty UID is skipped so no blank style class is added.
		if (sourceConnectorUIDProperty().get().length() > 0) {
			getStyleClass().add(sourceConnectorUIDProperty().get());
		}
	}

	/**
	 * Endpoint accessors re-resolve through getModel on every call, so they follow setModel; a
	 * null model would make them throw NullPointerException.
	 */
	public StringProperty destinationComponentVIIDProperty() {
		return getModel().getModelRealProperty("destinationComponentVIID");
	}

    public StringProperty destinationConnectorUIDProperty() {
		return getModel().getModelRealProperty("destinationConnectorUID");
	}
    
	public String getDestinationComponentVIID() {
		return destinationComponentVIIDProperty().get();
	}
    
	public String getDestinationConnectorUID() {
		return destinationConnectorUIDProperty().get();
	}

	public WorkflowMapLinkModel getModel() {
		return stationWorkflowComponentLinkModelProperty().get();
	}
	
	public String getSourceComponentVIID() {
		return sourceComponentVIIDProperty().get();
	}
	
	public String getSourceConnectorUID() {
		return sourceConnectorUIDProperty().get();
	}
	
	/**
	 * A link is identified by its source component's VIID.
	 */
	@Override
	public String getVIID() {
		return getSourceComponentVIID();
	}
	
	/**
	 * True when cmp's VIID equals either endpoint VIID; for example, source "a" and destination
	 * "b" match components "a" and "b" only. A null cmp returns false.
	 */
	public boolean isLinkedTo(WorkflowMapComponentView cmp) {
		if (cmp != null) {
			if (getDestinationComponentVIID() != null && getDestinationComponentVIID().equals(cmp.getVIID())) {
				return true;
			}
			if (getSourceComponentVIID() != null && getSourceComponentVIID().equals(cmp.getVIID())) {
				return true;
			}
		}

		return false;
	}
	
	@Override
	public boolean isSelected() {
		return selectedProperty().get();
	}
	
	@Override
	public void move(double dDeltaX, double dDeltaY) {
		
	}
	
	public final BooleanProperty selectedProperty() {
		if (mpropSelected == null) {
			mpropSelected = new SimpleBooleanProperty(this, "selected", false);
			// The listener mirrors every change of the flag into the "selected" CSS pseudo-class.
			mpropSelected.addListener(observable -> pseudoClassStateChanged(PseudoClass.getPseudoClass("selected"), isSelected()));
		}
		return mpropSelected;
	}
	
	public void setDestinationComponentVIID(String str) {
		destinationComponentVIIDProperty().set(str);
	}
	
	public void setDestinationConnectorUID(String str) {
		destinationConnectorUIDProperty().set(str);
	}

	public void setModel(WorkflowMapLinkModel mod) {
		stationWorkflowComponentLinkModelProperty().set(mod);
	}

	@Override
	public void setSelected(boolean fSelected) {
		selectedProperty().set(fSelected);
	}

	public void setSourceComponentVIID(String str) {
		sourceComponentVIIDProperty().set(str);
	}
	
	public void setSourceConnectorUID(String str) {
		sourceConnectorUIDProperty().set(str);
	}

	public StringProperty sourceComponentVIIDProperty() {
		return getModel().getModelRealProperty("sourceComponentVIID");
	}
	
    public StringProperty sourceConnectorUIDProperty() {
		return getModel().getModelRealProperty("sourceConnectorUID");
	}

	public ObjectProperty<WorkflowMapLinkModel> stationWorkflowComponentLinkModelProperty() {
		if (mpropModel == null) {
			mpropModel = new SimpleObjectProperty<WorkflowMapLinkModel>(this, "station workflow component link model", new WorkflowMapLinkModel());
		}
		return mpropModel;
	}

	/**
	 * The binding's dependencies are the endpoint properties of the model that is current on the
	 * first call.
	 */
	public StringProperty tooltipTextProperty() {
		if (mpropTooltipText == null) {
			mpropTooltipText = new SimpleStringProperty(this, "tooltip text", "");
			mpropTooltipText.bind(Bindings.createStringBinding(() -> {
				return "Source\n\tVIID:\t" + getSourceComponentVIID() + "\n\tConnector:\t" + getSourceConnectorUID() + "\n\nDestination\n\tVIID:\t" + getDestinationComponentVIID() + "\n\tConnector:\t" + getDestinationConnectorUID();
			}, sourceConnectorUIDProperty(), sourceComponentVIIDProperty(), destinationComponentVIIDProperty(), destinationConnectorUIDProperty())
			);
		}
		return mpropTooltipText;
	}
	
}
