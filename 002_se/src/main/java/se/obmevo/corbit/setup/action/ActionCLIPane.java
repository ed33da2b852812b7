/*
 * Setup pane for a command-line action, made of the name and description, the inherited source
 * pane, and a grid with a command field and a parameter list. dataModelChanged loads the command
 * and the parameter strings from ActionCLIModel. updateToDataModel writes the command back and
 * replaces the model's parameters in row order. Edits to the field or the list invalidate the
 * pane, and a StatusLabel is installed as the dialog bottom.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.fx.StatusLabel;
import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.client.CLIParameterList;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionCLIModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.wcomponent.action.ActionCLIModel;
import se.obmevo.fx.control.MacroTextField;

public class ActionCLIPane extends AActionSetupPane {
private StatusLabel mlblStatus;
private GridPane mpnlCommand;
private Label mlblCommand;
private MacroTextField mtfCommand;
private Label mlblParameters;
private CLIParameterList mpnlParameter;

public ActionCLIPane() {
	getStyleClass().add("action-cli");
	// Builds the status label here and places it in the dialog bottom property; getLabelStatus
	// returns this same instance afterwards.
	dialogBottomProperty().set(getLabelStatus());
}
@Override
public AWorkflowActionModel createModel() {
	return new ClientActionCLIModel();
}
@Override
protected void dataModelChanged(AWorkflowActionModel mod) {
	// A null model clears the command and leaves the parameter list empty; no blank row is added
	// here.
	getTextFieldCommand().setText(mod == null ? "" : ((ActionCLIModel) mod).getCommand());
	getPaneParameterList().getItems().clear();
	if (mod != null) {
		// Each stored parameter string becomes one row, in the same order.
		for(String strParam : ((ActionCLIModel) mod).getParameters()) {
			getPaneParameterList().getItems().add(new CLIParameterList.CLIParameterRow(strParam));
		}
	}
	super.dataModelChanged(mod);
}
@Override
protected void fillContent(Pane pnlContent) {
	pnlContent.getChildren().addAll(
		getNameAndDescription(),
		getPaneSource(),
		getPaneCommand()
	);
}
private Label getLabelCommand() {
	if (mlblCommand == null) {
		mlblCommand = new Label(TextUtil.get("cliCommand"));
		mlblCommand.getStyleClass().add("command");
	}
	return mlblCommand;
}
private Label getLabelParameters() {
	if (mlblParameters == null) {
		mlblParameters = new Label(TextUtil.get("cliParameters"));
		mlblParameters.getStyleClass().add("parameters");
	}
	return mlblParameters;
}
private MacroTextField getTextFieldCommand() {
	if (mtfCommand == null) {
		mtfCommand = new MacroTextField(CorbitClientUtil.getMacroListFull());
		mtfCommand.textProperty().addListener(getInvalidationListener());
	}
	return mtfCommand;
}
private GridPane getPaneCommand() {
	// The command label sits at column 0 and the field at column 1 of row 0, the parameters label
	// sits at column 0 of row 1, and the list sits at column 1 of row 2 across two columns. The
	// field and the list take any extra width.
	if (mpnlCommand == null) {
		mpnlCommand = new GridPane();
		mpnlCommand.setMaxWidth(Double.MAX_VALUE);
		mpnlCommand.getStyleClass().add("command-container");
		mpnlCommand.add(getLabelCommand(), 0, 0);
		mpnlCommand.add(getTextFieldCommand(), 1, 0);
		mpnlCommand.add(getLabelParameters(), 0, 1);
		mpnlCommand.add(getPaneParameterList(), 1, 2, 2, 1);
		GridPane.setHgrow(getTextFieldCommand(), Priority.ALWAYS);
		GridPane.setHgrow(getPaneParameterList(), Priority.ALWAYS);
	}
	return mpnlCommand;
}
private CLIParameterList getPaneParameterList() {
	// The list grows vertically in a VBox and has no size limit; changes to its latestChangeTime
	// invalidate the pane.
	if (mpnlParameter == null) {
		mpnlParameter = new CLIParameterList(this);
		VBox.setVgrow(mpnlParameter, Priority.ALWAYS);
		mpnlParameter.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		mpnlParameter.latestChangeTimeProperty().addListener(getInvalidationListener());
	}
	return mpnlParameter;
}
@Override
protected void updateToDataModel(AWorkflowActionModel mod) {
	((ActionCLIModel) mod).setCommand(getTextFieldCommand().getText());
	((ActionCLIModel) mod).getParameters().clear();
	// Parameters are refilled from the row values in order, after the clear on the line above.
	for (CLIParameterList.CLIParameterRow row : getPaneParameterList().getItems()) {
		((ActionCLIModel) mod).getParameters().add(row.getValue());
	}
	super.updateToDataModel(mod);
}
@Override
protected String getDefaultNameFromUI() {
	// The default name is the command text exactly as typed, with no parameters.
	StringBuffer str = new StringBuffer(getTextFieldCommand().getText());
	return str.toString();
}
public StatusLabel getLabelStatus() {
	if (mlblStatus == null) {
		mlblStatus = new StatusLabel();
	}
	return mlblStatus;
}
@Override
public List<String> getSupportedClassIDs() {
	return Arrays.asList("system.action.cli");
}
}
