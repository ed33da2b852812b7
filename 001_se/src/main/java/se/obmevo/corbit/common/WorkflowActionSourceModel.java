package se.obmevo.corbit.common;

import com.pelbera.APropertyModel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class WorkflowActionSourceModel extends APropertyModel {

	// +getter/+setter

	/**
	 * @return the external file path
	 */
	public String getExternalFilePath() {
		return getModelProperty(P_SOURCE_EXTERNAL_PATH, "");
	}

	/**
	 * @return the source type
	 */
	public WorkflowActionSourceType getSourceType() {
		return sourceTypeProperty().get();
	}

	/**
	 * @see com.pelbera.APropertyModel#modelPropertySet(java.lang.String, java.lang.String)
	 */
	@Override
	protected void modelPropertySet(String strKey, String strValue) {

		// The base class stores the raw text first; the typed property is then synced from it.
		super.modelPropertySet(strKey, strValue);

		if (P_SOURCE_TYPE.equals(strKey)) {
			// parse returns null for unknown text, and the listener would then fail on
			// newValue.getValue(); such failures are swallowed so bad input leaves the old type.
			try {
				this.setSourceType(WorkflowActionSourceType.parse(strValue));
			} catch (Exception e) {
				// invalid values are ignored
			}
		}
	}

	/**
	 * @param strExternalFilePath
	 *        the external source filepath to set
	 */
	public void setExternalFilePath(String strExternalFilePath) {
		setModelProperty(P_SOURCE_EXTERNAL_PATH, strExternalFilePath);
	}

	/**
	 * @param type
	 *        the source type to set
	 */
	public void setSourceType(WorkflowActionSourceType type) {
		// Skipping an unchanged type avoids writing the same text back through the listener.
		if (getSourceType() != type) {
			sourceTypeProperty().set(type);
		}
	}

	public ObjectProperty<WorkflowActionSourceType> sourceTypeProperty() {
		// The property is transient, so it is created lazily again after deserialization, starting
		// from the stored text, or DEFAULT if none is usable.
		if (mpropSourceType == null) {
			WorkflowActionSourceType initialType = WorkflowActionSourceType.parse(getModelProperty(P_SOURCE_TYPE, ""));
			mpropSourceType = new SimpleObjectProperty<WorkflowActionSourceType>(this, "source type", initialType != null ? initialType : WorkflowActionSourceType.DEFAULT);
			mpropSourceType.addListener((observable, oldValue, newValue) -> {
				// Keeps the stored text property in step with the typed value; together with
				// modelPropertySet this forms a two-way sync.
				setModelProperty(P_SOURCE_TYPE, newValue.getValue());
			});
		}

		return mpropSourceType;
	}

	private static final long serialVersionUID = 1L;

	public static final String P_SOURCE_TYPE = "sourceType";
	public static final String P_SOURCE_EXTERNAL_PATH = "sourceExternalPath";

	// properties

	transient private ObjectProperty<WorkflowActionSourceType> mpropSourceType;
}
