/*
 * Provides the setup form for writing a text file. The form holds a macro-capable content area, an
 * encoding field, an append switch and the inherited destination pane. dataModelChanged fills the
 * three own widgets from an ActionTextFileModel, or defaults when the model is null, and
 * updateToDataModel writes them back. Both hand the rest to the superclass afterwards.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.fx.BToggleSwitch;
import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionTextFileModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.wcomponent.action.ActionTextFileModel;
import se.obmevo.fx.control.MacroTextArea;
import se.obmevo.fx.control.MacroTextField;

public class ActionTextFilePane extends AActionSetupPane {
	private MacroTextArea mtaText;
	private BToggleSwitch mchbAppend;
	private MacroTextField mtfEncoding;

	@Override
	public AWorkflowActionModel createModel() {
		return new ClientActionTextFileModel();
	}

	@Override
	protected void dataModelChanged(final AWorkflowActionModel mod) {
		// A null model yields empty content, encoding UTF-8 and overwrite mode (append off).
		getTextArea().setText(
				mod == null ? "" : ((ActionTextFileModel) mod).getTextContent());
		getTextFieldEncoding().setText(
				mod == null ? "UTF-8" : ((ActionTextFileModel) mod).getTextEncoding());
		getToggleAppend().setSelected(
				mod == null ? false : ((ActionTextFileModel) mod).isAppendText());

		super.dataModelChanged(mod);
	}

	@Override
	protected void fillContent(final Pane pnlContent) {
		// Children are added in this order, so the content pane shows them top to bottom or left
		// to right depending on its layout.
		pnlContent.getChildren().addAll(	getNameAndDescription(),
																			getTextArea(),
																			getTextFieldEncoding(),
																			getToggleAppend(),
																			getPaneDestination());
	}

	@Override
	protected String getDefaultNameFromUI() {
		// The name joins the "writeTextFile" text, an arrow and the destination pane's own default
		// name. For example, a destination named out.txt gives that text followed by " → out.txt".
		return new StringBuilder().append(TextUtil.get("writeTextFile")).append(" \u2192 ")
				.append(getPaneDestination().getDefaultNameFromUI()).toString();
	}

	@Override
	public List<String> getSupportedClassIDs() {
		return Arrays.asList("system.action.textFile");
	}

	private MacroTextArea getTextArea() {
		if (mtaText == null) {
			mtaText = new MacroTextArea(CorbitClientUtil.getMacroListFull());
			// Five visible rows with wrapping; the GridPane constraints only take effect if the
			// parent is a GridPane.
			mtaText.setPrefRowCount(5);
			mtaText.setWrapText(true);
			mtaText.setMaxWidth(Double.MAX_VALUE);
			GridPane.setFillHeight(mtaText, true);
			GridPane.setFillWidth(mtaText, true);
			GridPane.setVgrow(mtaText, Priority.ALWAYS);
			GridPane.setHgrow(mtaText, Priority.ALWAYS);
			mtaText.setPromptText(TextUtil.get("fileContent"));
			mtaText.textProperty().addListener(getInvalidationListener());
		}
		return mtaText;
	}

	private MacroTextField getTextFieldEncoding() {
		if (mtfEncoding == null) {
			mtfEncoding = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfEncoding.setPrefColumnCount(25);
			mtfEncoding.setPromptText(TextUtil.get("textEncoding"));
			mtfEncoding.textProperty().addListener(getInvalidationListener());
		}
		return mtfEncoding;
	}

	public BToggleSwitch getToggleAppend() {
		if (mchbAppend == null) {
			mchbAppend = new BToggleSwitch();
			mchbAppend.setText(TextUtil.get("appendToExistingContent"));
			mchbAppend.selectedProperty().addListener(getInvalidationListener());
		}
		return mchbAppend;
	}

	/**
	 * The encoding text is stored verbatim, with no check that it names a real charset.
	 */
	@Override
	protected void updateToDataModel(final AWorkflowActionModel mod) {
		((ActionTextFileModel) mod).setTextContent(getTextArea().getText());

		((ActionTextFileModel) mod).setTextEncoding(getTextFieldEncoding().getText());

		((ActionTextFileModel) mod).setAppendText(getToggleAppend().isSelected());

		super.updateToDataModel(mod);
	}
}
