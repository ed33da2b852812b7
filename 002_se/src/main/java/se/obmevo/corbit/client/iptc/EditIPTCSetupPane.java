/*
 * Form for one IPTC insert entry: an IPTC field combo and an edit option combo, each spanning both
 * columns, above a labelled value field that accepts macros. The pane never persists anything
 * itself: saveToBackend hands the model to the parent list's saveEdit. dataModelChanged and
 * updateToDataModel copy the three values between model and controls with no parsing. The window
 * title is computed from all three controls.
 */
package se.obmevo.corbit.client.iptc;

import com.pelbera.fx.ASetupPane;
import com.pelbera.util.TextUtil;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.IPTCComboBox;
import se.obmevo.corbit.client.IPTCEditOptionComboBox;
import se.obmevo.corbit.common.IPTCInsertModel;
import se.obmevo.fx.control.MacroTextField;

public class EditIPTCSetupPane extends ASetupPane<IPTCInsertModel> {
	/**
	 * May be null, in which case saving does nothing.
	 */
	private EditIPTCListPane mparent;
	private VBox mpnlContent;
	private GridPane mpnlMainInput;
	private IPTCComboBox mcmbIPTCField;
	private Label mlblValue;
	private MacroTextField mtfValue;
	private IPTCEditOptionComboBox mcmbEditOption;

	public EditIPTCSetupPane(EditIPTCListPane parent) {
		mparent = parent;

		getStyleClass().addAll("iptc-setup");

		getChildren().add(getPaneContent());
		// Recomputed whenever the field, option or text changes, in the form "<option name> <field
		// name>: <value>". String.valueOf turns a null human name into the text "null".
		windowTitleProperty().bind(Bindings.createStringBinding(() -> {
			return new StringBuilder(String.valueOf(CorbitClientUtil.getHumanName(getComboEditOption().getValue()))

			).append(" ").append(getComboIPTCField().getHumanValue()).append(": ")

					.append(getTextFieldValue().getText()).toString();
		}, getComboIPTCField().valueProperty(), getTextFieldValue().textProperty(), getComboEditOption().valueProperty()));
	}

	@Override
	public boolean checkCanSave() {
		return super.checkCanSave();
	}

	protected void clearImpl() {
		getTextFieldValue().clear();

		// After clearing, both combos have no selection, and updateToDataModel writes whatever
		// they report for an empty selection.
		getComboIPTCField().getSelectionModel().clearSelection();
		getComboEditOption().getSelectionModel().clearSelection();
	}

	@Override
	protected void dataModelChanged(IPTCInsertModel model) {
		getTextFieldValue().setText(model.getValue());
		// The field combo is selected by field number, not by model instance.
		getComboIPTCField().setField(model.getIPTCField());
		getComboEditOption().setValue(model.getEditOption());
	}

	protected IPTCEditOptionComboBox getComboEditOption() {
		if (mcmbEditOption == null) {
			mcmbEditOption = new IPTCEditOptionComboBox();
			mcmbEditOption.valueProperty().addListener(getInvalidationListener());
		}
		return mcmbEditOption;
	}

	protected IPTCComboBox getComboIPTCField() {
		if (mcmbIPTCField == null) {
			mcmbIPTCField = new IPTCComboBox();
			// The field combo grows horizontally to fill the two columns it spans.
			GridPane.setHgrow(mcmbIPTCField, Priority.ALWAYS);
			mcmbIPTCField.valueProperty().addListener(getInvalidationListener());
		}
		return mcmbIPTCField;
	}

	public Label getLabelValue() {
		if (mlblValue == null) {
			mlblValue = new Label(TextUtil.get("value"));
		}
		return mlblValue;
	}

	protected VBox getPaneContent() {
		if (mpnlContent == null) {
			mpnlContent = new VBox();
			mpnlContent.getStyleClass().add("item-setup-root-view");
			mpnlContent.setMaxWidth(Double.MAX_VALUE);
			mpnlContent.setMaxHeight(Double.MAX_VALUE);

			mpnlContent.getChildren().add(getPaneMainInput());
		}
		return mpnlContent;
	}

	protected GridPane getPaneMainInput() {
		if (mpnlMainInput == null) {
			mpnlMainInput = new GridPane();
			mpnlMainInput.getStyleClass().add("input-grid");
			mpnlMainInput.setMaxWidth(Double.MAX_VALUE);
			mpnlMainInput.setMaxHeight(Double.MAX_VALUE);
			int iRow = 0;

			mpnlMainInput.add(getComboIPTCField(), 0, iRow++, 2, 1);
			mpnlMainInput.add(getComboEditOption(), 0, iRow++, 2, 1);

			// Only the value row has a label; both combos sit above it on rows of their own.
			mpnlMainInput.add(getLabelValue(), 0, iRow, 1, 1);
			mpnlMainInput.add(getTextFieldValue(), 1, iRow++, 1, 1);
		}
		return mpnlMainInput;
	}

	protected MacroTextField getTextFieldValue() {
		if (mtfValue == null) {
			// The macro list is read once, when the field is first built.
			mtfValue = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfValue.textProperty().addListener(getInvalidationListener());
			mtfValue.setPrefColumnCount(35);
		}
		return mtfValue;
	}

	@Override
	public void saveToBackend(IPTCInsertModel mod) {
		if (mparent != null) {
			mparent.saveEdit(mod);
		}
	}

	@Override
	protected void sceneCreated() {
		super.sceneCreated();
	}

	@Override
	protected void updateToDataModel(IPTCInsertModel model) {
		// The value text is stored as typed; unlike the custom IPTC form there is no parsing or
		// fallback.
		model.setValue(getTextFieldValue().getText());
		model.setIPTCField(getComboIPTCField().getSelectedField());
		model.setEditOption(getComboEditOption().getValue());
	}
}
