/*
 * Setup pane for a script action with one macro-aware text area. The text area is filled from the
 * model in dataModelChanged and copied back in updateToDataModel, and its edits invalidate the
 * pane. The default name joins the localized action type and a short preview of the script.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionAppleScriptModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.wcomponent.action.ActionAppleScriptModel;
import se.obmevo.fx.control.MacroTextArea;

public class ActionAppleScriptPane extends AActionSetupPane {
private MacroTextArea mtaScript;

@Override
public AWorkflowActionModel createModel() {
	return new ClientActionAppleScriptModel();
}
@Override
protected void dataModelChanged(AWorkflowActionModel mod) {
	// Casts the model to ActionAppleScriptModel, the type that createModel returns; a model of
	// another type throws ClassCastException.
	getTextAreaScript().setText(((ActionAppleScriptModel) mod).getScript());
	super.dataModelChanged(mod);
}
@Override
protected void fillContent(Pane pnlContent) {
	pnlContent.getChildren().addAll(
		getNameAndDescription(),
		getTextAreaScript()
	);
	VBox.setVgrow(getTextAreaScript(), Priority.ALWAYS);
}
@Override
protected String getDefaultNameFromUI() {
	// Example: a 25-character script gives the type label, a space, its first 20 characters and an
	// ellipsis, while a script of 20 characters or fewer is appended whole.
	StringBuilder str = new StringBuilder(TextUtil.get("actionType-appleScript")).append(" ");
	String strScript = getTextAreaScript().getText();
	if (strScript.length() > 20) {
		str.append(strScript.substring(0, 20)).append("…");
	}
	else
		str.append(strScript);
	strScript = null;
	return str.toString();
}
/**
 * Built lazily, so that fillContent, the sync methods and the name builder all share one instance.
 */
private MacroTextArea getTextAreaScript() {
	if (mtaScript == null) {
		mtaScript = new MacroTextArea(CorbitClientUtil.getMacroListFull());
		mtaScript.setPromptText(TextUtil.get("prompt-script"));
		mtaScript.textProperty().addListener(getInvalidationListener());
		mtaScript.setMaxWidth(Double.MAX_VALUE);
	}
	return mtaScript;
}
@Override
public List<String> getSupportedClassIDs() {
	return Arrays.asList("system.action.appleScript");
}
@Override
protected void updateToDataModel(AWorkflowActionModel mod) {
	((ActionAppleScriptModel) mod).setScript(getTextAreaScript().getText());
	super.updateToDataModel(mod);
}
}
