/*
 * Builds the setup form for a REST call workflow action. The form holds a call-type combo box with
 * a JSON/multipart choice, macro-capable fields for the result bucket key and URI, and titled
 * lists of headers and parameters. Each widget is created lazily by its getter, and every editable
 * part is wired to the inherited invalidation listener. dataModelChanged pushes a model, or
 * defaults when it is null, into the widgets. updateToDataModel copies widget state back into the
 * model, and both call the superclass last. fillContent lays everything out in the two-column
 * GridPane that createContentPane returns.
 */
package se.obmevo.corbit.setup.action;

import com.pelbera.fx.BTitledPane;
import com.pelbera.util.TextUtil;

import java.util.Arrays;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import se.obmevo.RESTCallType;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.RESTHeaderListPane;
import se.obmevo.corbit.client.RESTHeaderRow;
import se.obmevo.corbit.client.RESTParameterListPane;
import se.obmevo.corbit.client.RESTParameterRow;
import se.obmevo.corbit.client.RESTTypeComboBox;
import se.obmevo.corbit.client.workflowcomponent.action.ClientActionRESTModel;
import se.obmevo.corbit.common.AWorkflowActionModel;
import se.obmevo.corbit.common.RESTHeaderModel;
import se.obmevo.corbit.common.RESTParameterModel;
import se.obmevo.corbit.common.wcomponent.action.ActionRESTModel;
import se.obmevo.fx.control.MacroTextField;

public class ActionRESTPane extends AActionSetupPane {
	private HBox mpnlTypeContainer;
	private RESTTypeComboBox mcmbType;
	private HBox mpnlJsonOrMultipart;
	private ToggleGroup mbtngrpCallMimeType;
	private RadioButton mrbtnJson;
	private RadioButton mrbtnMultipart;
	private Label mlblResultBucketKey;
	private MacroTextField mtfResultBucketKey;
	private Label mlblURI;
	private MacroTextField mtfURI;
	private BTitledPane mpnlHeadersContainer;
	private RESTHeaderListPane mpnlHeader;
	private BTitledPane mpnlParametersContainer;
	private RESTParameterListPane mpnlParameter;

	public ActionRESTPane() {
		super();

		// Only the headers section is collapsed here; the parameters section keeps whatever
		// expansion the titled pane factory gives it.
		getPaneHeadersContainer().setExpanded(false);
	}

	/**
	 * Hides the JSON/multipart radio buttons when the selected call type does not support
	 * multipart. A hidden node in an HBox stays managed, so it still reserves its layout space.
	 */
	private void callTypeChanged() {
		boolean fJsonOrMultipart = getComboType().getValue()
				.isMultipartEnabled();

		getPaneJsonOrMultipart().setVisible(fJsonOrMultipart);
	}

	/**
	 * fillContent casts its argument to GridPane, so it relies on this method returning one. The
	 * unbounded max size lets the grid stretch to fill its parent.
	 */
	@Override
	protected Pane createContentPane() {
		GridPane pnl;

		pnl = new GridPane();
		pnl.getStyleClass().add("grid-content");
		pnl.setMaxWidth(Double.MAX_VALUE);
		pnl.setMaxHeight(Double.MAX_VALUE);
		return pnl;
	}

	public AWorkflowActionModel createModel() {
		return new ClientActionRESTModel();
	}

	protected void dataModelChanged(AWorkflowActionModel mod) {
		// With no model the combo falls back to POST, and that value change also runs
		// callTypeChanged through the listener.
		getComboType()
				.setValue(mod == null ? RESTCallType.POST : ((ActionRESTModel) mod).getCallType());

		// JSON is selected only when the model's mime type is exactly "application/json". A null
		// model, "multipart/form-data" or any other string selects multipart.
		getToggleGroupMimeType().selectToggle(
				mod == null
						|| !((ActionRESTModel) mod).getCallMimeType()
								.equals("application/json") ? getRadioButtonMultipart()
						: getRadioButtonJson());

		getTextFieldResultBucketKey().setText(
				mod == null ? "" : ((ActionRESTModel) mod).getResultBucketKey());

		getTextFieldURI().setText(mod == null ? "" : ((ActionRESTModel) mod).getURI());

		// Both lists are cleared before refilling, so loading a model replaces the previous rows
		// instead of appending to them. With a null model the lists stay empty.
		getPaneHeadersContent().getItems().clear();
		if (mod != null)
			for (RESTHeaderModel item : ((ActionRESTModel) mod).getHeaders())
				getPaneHeadersContent().getItems().add(new RESTHeaderRow(item));

		getPaneParametersContent().getItems().clear();
		if (mod != null)
			for (RESTParameterModel item : ((ActionRESTModel) mod).getParameters())
				getPaneParametersContent().getItems().add(new RESTParameterRow(item));

		// The superclass runs after all REST fields are set, so its own handling sees this pane's
		// widgets already filled.
		super.dataModelChanged(mod);
	}

	protected void fillContent(Pane pnlContent) {
		int iRow;

		// Full-width rows span both columns. Label/field rows put the label in column 0 and
		// advance iRow only after the field, giving rows 0 name, 1 type, 2 bucket key, 3 URI, 4
		// headers, 5 parameters.
		iRow = 0;
		((GridPane) pnlContent).add(getNameAndDescription(), 0, iRow++, 2, 1);
		((GridPane) pnlContent).add(getPaneTypeContainer(), 0, iRow++, 2, 1);

		((GridPane) pnlContent).add(getLabelResultBucketKey(), 0, iRow, 1, 1);
		((GridPane) pnlContent).add(getTextFieldResultBucketKey(), 1, iRow++, 1, 1);
		// Column 1 takes the spare width, so the text field widens while its label keeps its own
		// size.
		GridPane.setHgrow(getTextFieldResultBucketKey(), Priority.ALWAYS);
		GridPane.setFillWidth(getTextFieldResultBucketKey(), true);

		((GridPane) pnlContent).add(getLabelURI(), 0, iRow, 1, 1);
		((GridPane) pnlContent).add(getTextFieldURI(), 1, iRow++, 1, 1);
		GridPane.setHgrow(getTextFieldURI(), Priority.ALWAYS);
		GridPane.setFillWidth(getTextFieldURI(), true);

		((GridPane) pnlContent).add(getPaneHeadersContainer(), 0, iRow++, 2, 1);
		GridPane.setHgrow(getPaneHeadersContainer(), Priority.ALWAYS);
		GridPane.setFillWidth(getPaneHeadersContainer(), true);

		((GridPane) pnlContent).add(getPaneParametersContainer(), 0, iRow++, 2, 1);
		GridPane.setHgrow(getPaneParametersContainer(), Priority.ALWAYS);
		GridPane.setFillWidth(getPaneParametersContainer(), true);
	}

	private RESTTypeComboBox getComboType() {
		if (mcmbType == null) {
			mcmbType = new RESTTypeComboBox();
			// Two listeners sit on the value: the invalidation listener marks the form changed,
			// and the second refreshes the multipart radio visibility.
			mcmbType.valueProperty().addListener(getInvalidationListener());
			mcmbType.valueProperty().addListener(
					(ChangeListener<RESTCallType>) (observable, oldValue, newValue) -> {
						callTypeChanged();
					});
		}
		return mcmbType;
	}

	protected String getDefaultNameFromUI() {
		String strName;

		// For type POST and URI text /orders the result is the "restCall" text followed by "
		// [POST] /orders".
		strName = new StringBuilder().append(TextUtil.get("restCall")).append(" [")
				.append(getComboType().getValue()).append("] ")
				.append(getTextFieldURI().getText()).toString();
		return strName;
	}

	private Label getLabelResultBucketKey() {
		if (mlblResultBucketKey == null)
			mlblResultBucketKey = new Label(TextUtil.get("resultBucketKey"));
		return mlblResultBucketKey;
	}

	private Label getLabelURI() {
		if (mlblURI == null)
			mlblURI = new Label(TextUtil.get("URI"));
		return mlblURI;
	}

	protected BTitledPane getPaneHeadersContainer() {
		if (mpnlHeadersContainer == null) {
			mpnlHeadersContainer = CorbitClientUtil.createTitledPane();
			mpnlHeadersContainer.setContent(getPaneHeadersContent());
			mpnlHeadersContainer.setMaxWidth(Double.MAX_VALUE);
			GridPane.setHgrow(mpnlHeadersContainer, Priority.ALWAYS);
			mpnlHeadersContainer.setText(TextUtil.get("headers"));
			// The subtitle reads "# n" with the current row count, e.g. "# 3" for three headers.
			// It is recomputed only when the list pane's latestChangeTimeProperty changes, not on
			// the item list itself.
			mpnlHeadersContainer.expandedSubtitleProperty().bind(
					Bindings.createStringBinding(() -> {
						return new StringBuilder().append("# ")
								.append(getPaneHeadersContent().getItems().size())
								.toString();
					} , getPaneHeadersContent().latestChangeTimeProperty()));
			// Binding the collapsed subtitle to the expanded one keeps the count visible whichever
			// way the pane is toggled.
			mpnlHeadersContainer.collapsedSubtitleProperty().bind(
					mpnlHeadersContainer
							.expandedSubtitleProperty());
		}
		return mpnlHeadersContainer;
	}

	private RESTHeaderListPane getPaneHeadersContent() {
		if (mpnlHeader == null) {
			mpnlHeader = new RESTHeaderListPane(this);
			// Edits inside the header list reach the form only through this change-time property.
			mpnlHeader.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlHeader;
	}

	private HBox getPaneJsonOrMultipart() {
		if (mpnlJsonOrMultipart == null) {
			mpnlJsonOrMultipart = new HBox();
			mpnlJsonOrMultipart.setSpacing(8);
			mpnlJsonOrMultipart.getChildren().add(getRadioButtonMultipart());
			mpnlJsonOrMultipart.getChildren().add(getRadioButtonJson());
		}
		return mpnlJsonOrMultipart;
	}

	protected BTitledPane getPaneParametersContainer() {
		if (mpnlParametersContainer == null) {
			mpnlParametersContainer = CorbitClientUtil.createTitledPane();
			mpnlParametersContainer.setContent(getPaneParametersContent());
			mpnlParametersContainer.setMaxWidth(Double.MAX_VALUE);
			GridPane.setHgrow(mpnlParametersContainer, Priority.ALWAYS);
			mpnlParametersContainer.setText(TextUtil.get("parameters"));
			// Same count subtitle as the headers pane, driven by the parameter list's change time.
			mpnlParametersContainer.expandedSubtitleProperty().bind(
					Bindings.createStringBinding(() -> {
						return new StringBuilder().append("# ")
								.append(getPaneParametersContent().getItems().size())
								.toString();
					} , getPaneParametersContent().latestChangeTimeProperty()));
			mpnlParametersContainer.collapsedSubtitleProperty().bind(
					mpnlParametersContainer.expandedSubtitleProperty());
		}
		return mpnlParametersContainer;
	}

	private RESTParameterListPane getPaneParametersContent() {
		if (mpnlParameter == null) {
			mpnlParameter = new RESTParameterListPane(this);
			mpnlParameter.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlParameter;
	}

	private HBox getPaneTypeContainer() {
		if (mpnlTypeContainer == null) {
			mpnlTypeContainer = new HBox();
			mpnlTypeContainer.setSpacing(8);
			mpnlTypeContainer.getChildren().add(getComboType());
			mpnlTypeContainer.getChildren().add(getPaneJsonOrMultipart());
		}
		return mpnlTypeContainer;
	}

	private RadioButton getRadioButtonJson() {
		if (mrbtnJson == null) {
			mrbtnJson = new RadioButton(TextUtil.get("json"));
			mrbtnJson.setToggleGroup(getToggleGroupMimeType());
		}
		return mrbtnJson;
	}

	private RadioButton getRadioButtonMultipart() {
		if (mrbtnMultipart == null) {
			mrbtnMultipart = new RadioButton(TextUtil.get("multipart"));
			mrbtnMultipart.setToggleGroup(getToggleGroupMimeType());
			// Multipart starts selected, matching the default that dataModelChanged applies for a
			// null model.
			mrbtnMultipart.setSelected(true);
		}
		return mrbtnMultipart;
	}

	private MacroTextField getTextFieldResultBucketKey() {
		if (mtfResultBucketKey == null) {
			mtfResultBucketKey = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfResultBucketKey.setMaxWidth(Double.MAX_VALUE);
			mtfResultBucketKey.textProperty().addListener(getInvalidationListener());
		}
		return mtfResultBucketKey;
	}

	private MacroTextField getTextFieldURI() {
		if (mtfURI == null) {
			mtfURI = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfURI.setMaxWidth(Double.MAX_VALUE);
			mtfURI.textProperty().addListener(getInvalidationListener());
		}
		return mtfURI;
	}

	private ToggleGroup getToggleGroupMimeType() {
		if (mbtngrpCallMimeType == null) {
			mbtngrpCallMimeType = new ToggleGroup();
			// Switching between JSON and multipart invalidates the form like any other edit.
			mbtngrpCallMimeType.selectedToggleProperty()
					.addListener(getInvalidationListener());
		}
		return mbtngrpCallMimeType;
	}

	public List<String> getSupportedClassIDs() {
		// The single class ID for which this pane is offered.
		return Arrays.asList("system.action.REST");
	}

	/**
	 * The mime type is written from the JSON radio even when the radio pane is hidden, so an
	 * unsupported type still stores "multipart/form-data" unless JSON was left selected. The cast
	 * assumes the model is an ActionRESTModel.
	 */
	protected void updateToDataModel(AWorkflowActionModel mod) {
		((ActionRESTModel) mod).setCallType(getComboType().getValue());

		((ActionRESTModel) mod).setCallMimeType(getRadioButtonJson().isSelected() ? "application/json"
				: "multipart/form-data");

		((ActionRESTModel) mod).setResultBucketKey(getTextFieldResultBucketKey().getText());

		((ActionRESTModel) mod).setURI(getTextFieldURI().getText());

		((ActionRESTModel) mod).getHeaders().clear();
		// The header list was cleared just above, so each save rebuilds it with fresh
		// RESTHeaderModel objects from the current rows.
		for (RESTHeaderRow row : getPaneHeadersContent().getItems())
			((ActionRESTModel) mod).getHeaders().add(
					new RESTHeaderModel(row.getKey(), row.getValue()));

		((ActionRESTModel) mod).getParameters().clear();
		// Each parameter keeps its file-upload flag alongside the key and value.
		for (RESTParameterRow row : getPaneParametersContent().getItems())
			((ActionRESTModel) mod).getParameters().add(
					new RESTParameterModel(row.getKey(), row.getValue(), row.isFileUpload()));

		super.updateToDataModel(mod);
	}
}
