/*
 * Shows one REST call parameter as a key field and a value field on one line, with a file upload
 * toggle underneath, all mirrored into a RESTParameterModel. Setting the model copies key, value
 * and upload flag into the controls. From then on, each edit or toggle is written back into the
 * current model by listeners on the controls, which also report to the base pane's invalidation
 * listener. As a list row item, it holds its own index and is its own display node.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.IRowItem;
import com.pelbera.util.TextUtil;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.common.RESTParameterModel;
import se.obmevo.fx.control.MacroTextField;

public class RESTParameterRow extends AChangePane implements IRowItem {
	/**
	 * Created lazily with an empty RESTParameterModel, so edits made before any model is given
	 * still reach a model; it is null only if a caller sets null.
	 */
	private ObjectProperty<RESTParameterModel> mpropModel;
	private IntegerProperty mpropIndex;
	private MacroTextField mtfKey;

	private MacroTextField mtfValue;

	private BToggleSwitch mchbFileUpload;

	private ObjectProperty<Node> mpropDisplay;

	public RESTParameterRow() {
		VBox v = new VBox();
		v.setSpacing(5);
		HBox h = new HBox();
		h.setSpacing(8);
		h.getChildren()
			.addAll(getInputKey(), getInputValue());
		// Only the value field stretches; the key keeps its 12 preferred columns.
		HBox.setHgrow(getInputValue(), Priority.ALWAYS);
		v.getChildren().add(h);
		v.getChildren()
			.add(getToggleFileUpload());
		getChildren().add(v);
	}

	public RESTParameterRow(RESTParameterModel mod) {
		this();
		this.modelProperty()
			.set(mod);
	}

	@Override
	protected void clearImpl() {
		getInputKey().setText("");
		getInputValue().setText("");
		// Clearing also turns the upload toggle off, so no upload flag survives a clear.
		getToggleFileUpload().setSelected(false);
	}

	@Override
	public ObjectProperty<Node> displayProperty() {
		if (mpropDisplay == null) {
			mpropDisplay = new SimpleObjectProperty<>(this, "display", this);
		}
		return mpropDisplay;
	}

	public BooleanProperty fileUploadProperty() {
		// Returns the switch's own selected property, so binding this binds the switch itself.
		return getToggleFileUpload().selectedProperty();		
	}
	
	@Override
	public int getIndex() {
		return indexProperty().get();
	}

	public MacroTextField getInputKey() {
		if (mtfKey == null) {
			mtfKey = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfKey.setPrefColumnCount(12);
			mtfKey.setPromptText(TextUtil.get("parameterName"));
			mtfKey.textProperty()
				.addListener(getInvalidationListener());
			mtfKey.textProperty()
				.addListener((observable, oldValue, newValue) -> {
					if (getModel() != null) {
						getModel().setKey(newValue);
					}
				});
		}
		return mtfKey;
	}

	public MacroTextField getInputValue() {
		if (mtfValue == null) {
			mtfValue = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfValue.setPromptText(TextUtil.get("value"));
			mtfValue.textProperty()
				.addListener(getInvalidationListener());
			mtfValue.setMaxWidth(Double.MAX_VALUE);
			mtfValue.textProperty()
				.addListener((observable, oldValue, newValue) -> {
					if (getModel() != null) {
						getModel().setValue(newValue);
					}
				});
		}
		return mtfValue;
	}

	public String getKey() {
		return getInputKey().getText();
	}

	public RESTParameterModel getModel() {
		return modelProperty().get();
	}

	private BToggleSwitch getToggleFileUpload() {
		if (mchbFileUpload == null) {
			mchbFileUpload = new BToggleSwitch();
			mchbFileUpload.setText(TextUtil.get("fileUpload"));
			mchbFileUpload.selectedProperty()
				.addListener(getInvalidationListener());
			mchbFileUpload.selectedProperty()
				.addListener((observable, oldValue, newValue) -> {
					// Keeps the model's upload flag equal to the switch each time it flips,
					// whether by the user or through setFileUpload.
					if (getModel() != null) {
						getModel().setFileUpload(newValue);
					}
				});
		}
		return mchbFileUpload;
	}

	public String getValue() {
		return getInputValue().getText();
	}

	@Override
	public IntegerProperty indexProperty() {
		if (mpropIndex == null) {
			mpropIndex = new SimpleIntegerProperty(this, "index");
		}
		return mpropIndex;
	}

	public boolean isFileUpload() {
		return getToggleFileUpload().isSelected();
	}

	public StringProperty keyProperty() {
		return getInputKey().textProperty();
	}

	private ObjectProperty<RESTParameterModel> modelProperty() {
		if (mpropModel == null) {
			// Runs on each model change after the default, copying key, value and upload flag into
			// the controls. A null model resets them to empty text and off. The controls'
			// listeners then write the copied values back into the new model.
			mpropModel = new SimpleObjectProperty<>(this, "model", new RESTParameterModel());
			mpropModel.addListener((observable, oldValue, newValue) -> {
				this.setKey(newValue == null ? "" : newValue.getKey());
				this.setValue(newValue == null ? "" : newValue.getValue());
				this.setFileUpload(newValue == null ? false : newValue.isFileUpload());
			});
		}
		return mpropModel;
	}

	public void setFileUpload(boolean fSet) {
		// Unbinding first keeps the set from throwing when the selected state was bound earlier.
		this.fileUploadProperty().unbind();
		this.fileUploadProperty().set(fSet);
	}

	@Override
	public void setIndex(int iIndex) {
		indexProperty().set(iIndex);
	}

	public void setKey(String key) {
		this.keyProperty().unbind();
		// An equal non-null key returns early, so no text listener or invalidation listener fires;
		// null skips the check.
		if ((key != null) && key.equals(this.keyProperty().get())) {
			return;
		}
		this.keyProperty()
			.set(key);
	}

	public void setValue(String value) {
		// Drops any binding so that the direct set is allowed.
		this.valueProperty()
			.unbind();
		this.valueProperty()
			.set(value);
	}

	@Override
	public String toString() {
		// A null key prints as "null"; key page with value 2 gives page=2.
		return new StringBuilder(String.valueOf(getKey())).append("=")
			.append(getValue())
			.toString();
	}

	public StringProperty valueProperty() {
		return getInputValue().textProperty();
	}

}
