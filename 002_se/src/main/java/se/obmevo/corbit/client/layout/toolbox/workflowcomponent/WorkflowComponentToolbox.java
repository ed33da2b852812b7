/*
 * Titled pane for one workflow component: its graphic shows an icon styled by category and class,
 * its title follows the component's name property, and its list holds one draggable item per input
 * node of a setup pane made for that component. Setting the data drives everything: the data
 * listener restyles the icon, rebinds the title, creates and registers a fresh setup pane, and
 * setting that pane fires a second listener that rebuilds the list.
 */
package se.obmevo.corbit.client.layout.toolbox.workflowcomponent;

import com.pelbera.fx.PelberaFXUtil;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.client.AWorkflowComponentSetupPane;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.TransferableInputNode;
import se.obmevo.corbit.client.workflow.WorkflowExportDialog;
import se.obmevo.corbit.common.AWComponentModel;
import se.obmevo.corbit.common.IWComponentModel;

public class WorkflowComponentToolbox extends TitledPane {

	private ObjectProperty<IWComponentModel> mpropData;
	private ObjectProperty<AWorkflowComponentSetupPane<? extends AWComponentModel>> mpropSetupPane;
	private StackPane mpnlGraphic;
	private VBox mpnlList;

	
	
	public WorkflowComponentToolbox(IWComponentModel data) {
		setGraphic(getPaneGraphic());
		// Fires the data listener, so icon, title and list are filled before the content is
		// attached; data must be non-null since the next line dereferences it.
		dataProperty().set(data);
		getStyleClass().add(data.getCategory().getCategory().toLowerCase());
		setContent(getPaneList());
	}

	
	public IWComponentModel getData() {
		return dataProperty().get();
	}
	
	
	
	protected StackPane getPaneGraphic() {
		if(mpnlGraphic == null) {
			mpnlGraphic = PelberaFXUtil.createIconPane(20, 16, new String[] {"empty"});
		}
		return mpnlGraphic;
	}
	
	private VBox getPaneList() {
		if(mpnlList == null) {
			mpnlList = new VBox();
		}
		return mpnlList;
	}
	
	
	private void setSetupPane(AWorkflowComponentSetupPane<? extends AWComponentModel> pnl) {
		setupPaneProperty().set(pnl);
	}
	
	private ObjectProperty<AWorkflowComponentSetupPane<? extends AWComponentModel>> setupPaneProperty() {
		if(mpropSetupPane == null) {
			mpropSetupPane = new SimpleObjectProperty<>(this, "setup pane");
			mpropSetupPane.addListener((o, oldV, newV) -> {
				getPaneList().getChildren().clear();
				if(newV != null) {
					for(TransferableInputNode data : newV.getInputData()) {
						getPaneList().getChildren().add(new WorkflowComponentToolboxItem(data));
					}
				}
			});
		}
		return mpropSetupPane;
	}

	
	
	private ObjectProperty<IWComponentModel> dataProperty() {
		if(mpropData == null) {
			mpropData = new SimpleObjectProperty<>(this, "data");
			mpropData.addListener((o, oldV, newV) -> {
				textProperty().unbind();
				// The last style class is the class ID lowercased with dots and spaces replaced by
				// hyphens, e.g. "a.B c" becomes "a-b-c"; a null value passes empty strings.
				PelberaFXUtil.resetIconPane(getPaneGraphic(), "station-component-graphic", newV == null ? "" : newV.getCategory().getCategory().toLowerCase(), newV == null ? "" : newV.getClassID().toLowerCase().replaceAll("[. ]", "-"));
				AWorkflowComponentSetupPane<? extends AWComponentModel> pnlSetup = null;
				
				if(newV != null) {
					// The raw cast lets the name property, whatever its declared type, drive the
					// title text.
					textProperty().bind((ObservableValue) newV.getModelRealProperty("name"));
					
					// Each toolbox gets its own instance of the matching setup pane
					for(AWorkflowComponentSetupPane<?> pnl : CorbitClientUtil.getWComponentManager().getSetupPanes()) {
						if(pnl.getSupportedClassIDs().contains(newV.getClassID())) {
							pnlSetup = (AWorkflowComponentSetupPane<? extends AWComponentModel>) pnl;
							try {
								// A new instance of the first matching pane's class is made, which
								// needs an accessible no-argument constructor; the registered pane
								// only serves as the template.
								pnlSetup = pnlSetup.getClass().newInstance();
							} catch (InstantiationException | IllegalAccessException e) {
								e.printStackTrace();
								pnlSetup = null;
							}
							break;
						}
					}
				}
				
				// Reached with pnlSetup null when data is null, no pane matches or instantiation
				// fails; the list is then left empty. Each change registers another pane in the export
				// dialog's list, so that list grows with every data change.
				if(pnlSetup != null) {
					// getData() already returns newV here, because the property holds its new
					// value when listeners run.
					pnlSetup.setDataModel(getData());
					WorkflowExportDialog.setupPanes().add(pnlSetup);
				}
				setSetupPane(pnlSetup);
			});
		}
		return mpropData;
	}
}
