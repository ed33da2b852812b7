/*
 * Draggable toolbox row for one input node of a workflow setup pane, with an info button that
 * highlights the node and shows its help while pressed. The constructor tags the node's layout
 * model with the VIID of the setup pane's original data model, and a drag carries a copy of that
 * layout model.
 */
package se.obmevo.corbit.client.layout.toolbox.workflowcomponent;

import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.RoundButton;
import com.pelbera.layout.ILayoutComponentModel;

import java.io.IOException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.corbit.client.TransferableInputNode;
import se.obmevo.corbit.client.layout.toolbox.AToolboxItem;
import se.obmevo.corbit.client.workflow.WorkflowExportDialog;
import se.obmevo.corbit.common.TransferContainer;

public class WorkflowComponentToolboxItem extends AToolboxItem {

	private ObjectProperty<TransferableInputNode> mpropData;
	private Button mbtnShowHelp;

	
	public WorkflowComponentToolboxItem(TransferableInputNode data) {
		super();
		// This binding is replaced at once: setting the data below runs the listener, which
		// unbinds the label and sets the input node's text.
		textProperty().bind(data.getLayoutComponent().getLayoutModel().componentHumanTextProperty());
		getChildren().add(getButtonShowHelp());
		
		// The setup pane's original data model must be a TransferContainer, or this cast throws
		// ClassCastException.
		data.getLayoutComponent().getLayoutModel().setDataModelVIID(((TransferContainer) data.getSetupPane().getOriginalDataModel()).getVIID());
		
		dataProperty().set(data);
	}
	

	@Override
	protected ILayoutComponentModel createLayoutComponentModel() {
		try {
			return dataProperty().get().getLayoutComponent().getLayoutModel().copyLayoutModel();
		} catch (InstantiationException | IllegalAccessException | XPathExpressionException | IllegalArgumentException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	public ObjectProperty<TransferableInputNode> dataProperty() {
		if(mpropData == null) {
			mpropData = new SimpleObjectProperty<>(this, "data");
			mpropData.addListener((o, oldV, newV) -> {
				getLabelName().textProperty().unbind();
				if(newV != null) {
					getLabelName().setText(newV.getInputNode().getText());
				}
			});
		}
		return mpropData;
	}
	
	
	private Button getButtonShowHelp() {
		if(mbtnShowHelp == null) {
			mbtnShowHelp = new RoundButton(16);
			mbtnShowHelp.setGraphic(PelberaFXUtil.createCircleIconPane(16, 12, new String[] {"info"}));
			
			// The help pane stays visible only between press and release; both handlers read the
			// current data, which must be non-null.
			mbtnShowHelp.setOnMousePressed(evt -> {
				WorkflowExportDialog.highlightAndShowHelpPane(dataProperty().get().getSetupPane().getPaneUID(), dataProperty().get().getInputNode().getInputReferenceUID(), mbtnShowHelp);
			});
			mbtnShowHelp.setOnMouseReleased(evt -> {
				WorkflowExportDialog.hideHelpPane();
			});
		}
		return mbtnShowHelp;
	}
}
