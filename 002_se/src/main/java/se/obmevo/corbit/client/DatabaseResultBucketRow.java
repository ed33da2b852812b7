/*
 * Edits one result-column-to-bucket mapping as a key field and a value field kept in step with a
 * BucketModel. Setting the model writes its key and value into the fields. Each field's text
 * listener writes edits back into the current model while notifying the pane's invalidation
 * listener. keyProperty and valueProperty expose the fields' own text properties, so binding them
 * drives the fields directly, and setKey and setValue drop such bindings before writing.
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

import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.common.BucketModel;

public class DatabaseResultBucketRow extends AChangePane implements IRowItem {
	private ObjectProperty<BucketModel> mpropModel;
	private IntegerProperty mpropIndex;
	private CustomTextField mtfResultColumn;
	private BucketRowValueTextField mtfValue;
	private ObjectProperty<Node> mpropDisplay;

	public DatabaseResultBucketRow() {
		super();

		// The value field is told to grow and gets an unbounded max width. It therefore takes the
		// row's spare width, while the key field keeps its 12-column preferred size.
		HBox h = new HBox();
		h.setSpacing(8);
		h.getChildren().addAll(this.getInputKey(), this.getInputValue());
		HBox.setHgrow(this.getInputValue(), Priority.ALWAYS);
		this.getChildren().add(h);
	}

	public DatabaseResultBucketRow(BucketModel mod) {
		this();
		this.bucketModelProperty().set(mod);
	}

	private ObjectProperty<BucketModel> bucketModelProperty() {
		if (this.mpropModel == null) {
			// Starts with an empty model, which the listener does not copy into the fields because
			// no change has happened. A later null model clears both fields to empty strings.
			this.mpropModel = new SimpleObjectProperty<>(this, "bucket model", new BucketModel());
			this.mpropModel.addListener((o, oldV, newV) -> {
				this.setKey((newV == null) ? "" : newV.getKey());
				this.setValue((newV == null) ? "" : newV.getValue());
			});
		}
		return this.mpropModel;
	}

	protected void clearImpl() {
		this.getInputKey().setText("");
		this.getInputValue().setText("");
	}

	public ObjectProperty<Node> displayProperty() {
		if (this.mpropDisplay == null) {
			this.mpropDisplay = new SimpleObjectProperty<>(this, "display", this);
		}
		return this.mpropDisplay;
	}

	public BucketModel getBucketModel() {
		return this.bucketModelProperty().get();
	}

	public String getKey() {
		return this.getInputKey().getText();
	}

	@Override
	public int getIndex() {
		return this.indexProperty().get();
	}

	public CustomTextField getInputKey() {
		if (this.mtfResultColumn == null) {
			this.mtfResultColumn = new CustomTextField();
			this.mtfResultColumn.setPrefColumnCount(12);
			this.mtfResultColumn.setPromptText(TextUtil.get("resultColumn"));
			this.mtfResultColumn.textProperty().addListener(this.getInvalidationListener());
			this.mtfResultColumn.textProperty().addListener((o, oldV, newV) -> {
				if (this.getBucketModel() != null) {
					this.getBucketModel().setKey(newV);
				}
			});
		}
		return this.mtfResultColumn;
	}

	public BucketRowValueTextField getInputValue() {
		if (this.mtfValue == null) {
			// The value field offers macros from the client's full macro list, and its edits go
			// into the model's value.
			this.mtfValue = new BucketRowValueTextField(CorbitClientUtil.getMacroListFull());
			this.mtfValue.setPromptText(TextUtil.get("value"));
			this.mtfValue.textProperty().addListener(this.getInvalidationListener());
			this.mtfValue.setMaxWidth(Double.MAX_VALUE);
			this.mtfValue.textProperty().addListener((o, oldV, newV) -> {
				if (this.getBucketModel() != null) {
					this.getBucketModel().setValue(newV);
				}
			});
		}
		return this.mtfValue;
	}

	public String getValue() {
		return this.getInputValue().getText();
	}

	public StringProperty keyProperty() {
		return this.getInputKey().textProperty();
	}

	@Override
	public IntegerProperty indexProperty() {
		if (this.mpropIndex == null) {
			this.mpropIndex = new SimpleIntegerProperty(this, "index");
		}
		return this.mpropIndex;
	}

	/**
	 * Unbinds first so the set cannot fail on a bound property. An equal non-null key returns
	 * early without touching the field, while a null key is still written to the field.
	 */
	public void setKey(String key) {
		this.keyProperty().unbind();
		if ((key != null) && key.equals(this.keyProperty().get())) {
			return;
		}
		this.keyProperty().set(key);
	}

	public void setIndex(int iIndex) {
		this.indexProperty().set(iIndex);
	}

	/**
	 * Unbinds before writing, since a bound text property would reject the set.
	 */
	public void setValue(String value) {
		this.valueProperty().unbind();
		this.valueProperty().set(value);
	}

	/**
	 * Joins the fields' current text, not the model's; for example, key ID and value 42 give
	 * ID=42.
	 */
	@Override
	public String toString() {
		return this.getKey() + "=" + this.getValue();
	}

	public StringProperty valueProperty() {
		return this.getInputValue().textProperty();
	}
}
