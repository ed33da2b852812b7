/*
 * Titled pane listing one draggable item per input node of the workflow currently set. Setting the
 * workflow runs a listener that empties the list, looks up the export dialog's setup pane whose
 * original data model equals that workflow, and adds a WorkflowComponentToolboxItem for each of
 * its input data.
 */
package se.obmevo.corbit.client.layout.toolbox.workflow;

import com.pelbera.util.TextUtil;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.client.ACorbitTransferableSetupPane;
import se.obmevo.corbit.client.TransferableInputNode;
import se.obmevo.corbit.client.layout.toolbox.workflowcomponent.WorkflowComponentToolboxItem;
import se.obmevo.corbit.client.workflow.WorkflowExportDialog;
import se.obmevo.corbit.client.workflow.WorkflowSetupPane;
import se.obmevo.corbit.common.AWorkflowModel;
import se.obmevo.corbit.common.TransferContainer;

public class WorkflowToolbox extends TitledPane {

	private ObjectProperty<AWorkflowModel> mpropWorkflow;
	private VBox mpnlList;

	
	public WorkflowToolbox() {
		setContent(getPaneList());
		setText(TextUtil.get("workflowSetup"));
	}

	private VBox getPaneList() {
		if(mpnlList == null) {
			mpnlList = new VBox();
		}
		return mpnlList;
	}
	
	
	public void setWorkflow(AWorkflowModel workflow) {
		workflowProperty().set(workflow);
	}
	
	public ObjectProperty<AWorkflowModel> workflowProperty() {
		if(mpropWorkflow == null) {
			// Created lazily so the listener is registered once; a change event fires only when
			// the new value differs by reference, so setting the same workflow again does not
			// rebuild the list.
			mpropWorkflow = new SimpleObjectProperty<>(this, "workflow");
			mpropWorkflow.addListener((o, oldV, newV) -> {
				getPaneList().getChildren().clear();
				if(newV != null) {
					WorkflowSetupPane pnlSetup = null;
					for(ACorbitTransferableSetupPane<? extends TransferContainer> pnlTmp : WorkflowExportDialog.setupPanes()) {
						if(newV.equals(pnlTmp.getOriginalDataModel())) {
							// The first matching pane must be a WorkflowSetupPane, or this cast
							// throws ClassCastException.
							pnlSetup = (WorkflowSetupPane) pnlTmp;
							break;
						}
					}
					if(pnlSetup != null) {
						
						for(TransferableInputNode data : pnlSetup.getInputData()) {
							getPaneList().getChildren().add(new WorkflowComponentToolboxItem(data));
						}
					}
				}
			});
		}
		return mpropWorkflow;
	}
	
	
}
