/*
 * Builds the editor form for one XMP insert model: a combo for the XMP field, a combo for the edit
 * option, and a macro-capable value field, laid out in a grid. Each widget is created lazily by
 * its getter, which also hooks the widget to the base class's invalidation listener. The
 * constructor's call to getPaneContent builds them all. dataModelChanged copies a model into the
 * widgets, updateToDataModel copies them back, and saveToBackend passes the model on to the owning
 * list pane's saveEdit.
 */
package se.obmevo.corbit.client.xmp;

import com.pelbera.fx.ASetupPane;
import com.pelbera.util.TextUtil;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.XMPComboBox;
import se.obmevo.corbit.client.XMPEditOptionComboBox;
import se.obmevo.corbit.common.XMPInsertModel;
import se.obmevo.fx.control.MacroTextField;

public class EditXMPSetupPane extends ASetupPane<XMPInsertModel> {

	/**
	 * The owning list; when this is null, saving does nothing.
	 */
	private EditXMPListPane mparent;
	
	private VBox mpnlContent;
	
	private GridPane mpnlMainInput;
	
	private XMPComboBox mcmbXMP;
	
	private Label mlblValue;
	private MacroTextField mtfValue;
	
	private XMPEditOptionComboBox mcmbEditOption;

	public EditXMPSetupPane(EditXMPListPane parent) {
		mparent = parent;
		getStyleClass().addAll(new String[] {"xmp-setup"});
		getChildren().add(getPaneContent());

		windowTitleProperty().bind(Bindings.createStringBinding(
				() -> {
					// The title is rebuilt whenever the field, value or edit option changes, for
					// example option name, field name, then ": abc" for the value "abc".
					// String.valueOf turns a null option name into the text "null" instead of
					// failing.
					return new StringBuilder(String.valueOf(CorbitClientUtil.getHumanName(getComboEditOption().getValue()))).append(" ").append(getComboXMP().getHumanValue()).append(": ").append(getTextFieldValue().getText()).toString();
				}
				, new Observable[] {getComboXMP().valueProperty(),getTextFieldValue().textProperty(), getComboEditOption().valueProperty()}
				));
	}

	@Override
	public boolean checkCanSave() {
		return super.checkCanSave();
	}

	@Override
	protected void clearImpl() {
		getTextFieldValue().clear();
		getComboXMP().getSelectionModel().clearSelection();
		getComboEditOption().getSelectionModel().clearSelection();
	}

	@Override
	protected void dataModelChanged(XMPInsertModel model) {
		getTextFieldValue().setText(model.getValue());
		// The XMP combo is set from the namespace and property together, the same pair that
		// updateToDataModel reads back through getSelectedNS and getSelectedProperty.
		getComboXMP().setNamespaceProperty(model.getXMPNamespace(), model.getXMPProperty());
		getComboEditOption().setValue(model.getEditOption());
	}

	protected XMPEditOptionComboBox getComboEditOption() {
		// The listener is attached only when the combo is created, so repeated getter calls do not
		// add duplicate listeners; the other lazy getters follow the same rule.
		if (mcmbEditOption == null) {
			mcmbEditOption = new XMPEditOptionComboBox();
			mcmbEditOption.valueProperty().addListener(getInvalidationListener());
		}
		return mcmbEditOption;
	}

	protected XMPComboBox getComboXMP() {
		if (mcmbXMP == null) {
			mcmbXMP = new XMPComboBox();
			mcmbXMP.valueProperty().addListener(getInvalidationListener());
		}
		return mcmbXMP;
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

			// The field combo and the option combo each span both columns in rows 0 and 1. Row 2
			// puts the value label in column 0 beside the text field in column 1.
			int iRow = 0;
			mpnlMainInput.add(getComboXMP(), 0, iRow++, 2, 1);
			mpnlMainInput.add(getComboEditOption(), 0, iRow++, 2, 1);
			mpnlMainInput.add(getLabelValue(), 0, iRow, 1, 1);
			mpnlMainInput.add(getTextFieldValue(), 1, iRow++, 1, 1);
		}
		return mpnlMainInput;
	}

	protected MacroTextField getTextFieldValue() {
		if (mtfValue == null) {
			// The field offers the full macro list, and a preferred column count of 35 sets its
			// preferred width.
			mtfValue = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfValue.textProperty().addListener(getInvalidationListener());
			mtfValue.setPrefColumnCount(35);
		}
		return mtfValue;
	}

	@Override
	public void saveToBackend(XMPInsertModel mod) {
		if (mparent != null) {
			mparent.saveEdit(mod);
		}
	}

	@Override
	protected void sceneCreated() {
		super.sceneCreated();
	}

	@Override
	protected void updateToDataModel(XMPInsertModel model) {
		// The value and edit option map one to one, while the XMP combo's selection is split into
		// separate namespace and property fields.
		model.setValue(getTextFieldValue().getText());
		model.setXMPNamespace(getComboXMP().getSelectedNS());
		model.setXMPProperty(getComboXMP().getSelectedProperty());
		model.setEditOption(getComboEditOption().getValue());
	}

}
