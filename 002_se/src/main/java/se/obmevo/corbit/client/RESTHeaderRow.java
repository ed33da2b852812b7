/*
 * Shows one editable HTTP header as a key field and a value field side by side, kept in step with
 * a RESTHeaderModel. Setting the model copies its key and value into the fields. After that, each
 * edit is written straight back into the current model by text listeners and is also reported
 * through the base pane's invalidation listener. As a list row item, the row carries its own index
 * and serves as its own display node.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.IRowItem;
import com.pelbera.util.TextUtil;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.common.RESTHeaderModel;
import se.obmevo.fx.control.MacroTextField;

public class RESTHeaderRow extends AChangePane implements IRowItem {
	/**
	 * Created lazily with an empty RESTHeaderModel as its starting value, so edits made before any
	 * model is given still reach a model; it is null only if a caller sets null.
	 */
	private ObjectProperty<RESTHeaderModel> mpropModel;
	private IntegerProperty mpropIndex;
	private MacroTextField mtfKey;

	private MacroTextField mtfValue;

	private ObjectProperty<Node> mpropDisplay;

	public RESTHeaderRow() {
		HBox h = new HBox();
		h.setSpacing(8);
		h.getChildren().addAll(getInputKey(), getInputValue());
		// Only the value field grows with the row width; the key field keeps its preferred width
		// of 12 columns.
		HBox.setHgrow(getInputValue(), Priority.ALWAYS);
		getChildren().add(h);
	}

	public RESTHeaderRow(RESTHeaderModel mod) {
		this();
		modelProperty().set(mod);
	}

	@Override
	protected void clearImpl() {
		getInputKey().setText("");
		getInputValue().setText("");
	}

	@Override
	public ObjectProperty<Node> displayProperty() {
		if (mpropDisplay == null) {
			// The row is its own display node.
			mpropDisplay = new SimpleObjectProperty<>(this, "display", this);
		}
		return mpropDisplay;
	}

	@Override
	public int getIndex() {
		return indexProperty().get();
	}

	public MacroTextField getInputKey() {
		if (mtfKey == null) {
			mtfKey = new MacroTextField(CorbitClientUtil.getMacroListFull());
			mtfKey.setPrefColumnCount(12);
			mtfKey.setPromptText(TextUtil.get("headerName"));
			mtfKey.textProperty().addListener(getInvalidationListener());
			// Writes each edit into whichever model is current at that moment; after the model has
			// been set to null, edits stay only in the field.
			mtfKey.textProperty().addListener((observable, oldValue, newValue) -> {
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
			mtfValue.textProperty().addListener(getInvalidationListener());
			mtfValue.setMaxWidth(Double.MAX_VALUE);
			mtfValue.textProperty().addListener((observable, oldValue, newValue) -> {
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

	public RESTHeaderModel getModel() {
		return modelProperty().get();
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

	public StringProperty keyProperty() {
		return getInputKey().textProperty();
	}

	private ObjectProperty<RESTHeaderModel> modelProperty() {
		if (mpropModel == null) {
			// The listener is added after the default model is in place, so it does not run for
			// that model, only on later sets. A null model clears both fields to empty text.
			// Otherwise the copied text fires the fields' own listeners, which write the same key
			// and value back into the new model.
			mpropModel = new SimpleObjectProperty<>(this, "model", new RESTHeaderModel());
			mpropModel.addListener((observable, oldValue, newValue) -> {
				this.setKey(newValue == null ? "" : newValue.getKey());
				this.setValue(newValue == null ? "" : newValue.getValue());
			});
		}
		return mpropModel;
	}

	public void setKey(String key) {
		this.keyProperty().unbind();
		// Returning early on an equal non-null key means neither the text listeners nor the
		// invalidation listener fire; a null key skips the check and is set directly. Unbinding
		// first lets the set succeed even if the text was bound.
		if ((key != null) && key.equals(this.keyProperty().get())) {
			return;
		}

		this.keyProperty().set(key);
	}

	@Override
	public void setIndex(int iIndex) {
		indexProperty().set(iIndex);
	}

	public void setValue(String value) {
		this.valueProperty().unbind();
		// Drops any earlier binding so that the direct set does not throw on a bound property.
		this.valueProperty().set(value);
	}

	@Override
	public String toString() {
		// String.valueOf turns a null key into "null"; a key of Accept with value json gives
		// Accept=json.
		return new StringBuilder(String.valueOf(getKey())).append("=")
			.append(getValue())
			.toString();
	}

	public StringProperty valueProperty() {
		return getInputValue().textProperty();
	}

}
