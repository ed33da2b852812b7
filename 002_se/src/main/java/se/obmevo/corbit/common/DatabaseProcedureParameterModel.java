package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

/**
 * This is the database procedure parameter model implementation.
 * 
 */
public class DatabaseProcedureParameterModel extends AVersionModel implements IFTDatabaseModel {
  /** The serial version UID (long) */
  private static final long serialVersionUID = 1L;

  /**
   * Key for the deleted flag, stored as the text "true" or "false".
   */
  public static final String P_DATABASE_DELETED = "databaseDeleted";

  /**
   * Key for the database id, stored as decimal text and absent when not yet stored.
   */
  public static final String P_DATABASE_ID = "databaseID";

  public static final String P_DATE_FORMAT = "dateFormat";

  /**
   * Key for the parameter type; its stored text is kept in step with the typed property below.
   */
  public static final String P_PARAMETER_TYPE = "parameterType";

  public static final String P_PLACEMENT_TYPE = "placementType";

  public static final String P_PLACEMENT_VALUE = "placementValue";

  public static final String P_VALUE_TYPE = "valueType";

  /**
   * The input and output values are stored under separate keys so that both can be held at once.
   */
  public static final String P_INPUT_VALUE = "inputValue";

  public static final String P_OUTPUT_VALUE = "outputValue";

  /** The property for the parameter type */
  private transient ObjectProperty<DatabaseParameterType> mpropParameterType;

  /** The property for the value type */
  private transient ObjectProperty<DatabaseParameterValueType> mpropValueType;

  /** The property for the placement type */
  private transient ObjectProperty<DatabaseParameterPlacementType> mpropPlacementType;

  /**
   * Instantiates a new database parameter model.
   */
  public DatabaseProcedureParameterModel() {
  }

  /**
   * Instantiates a new database parameter model.
   */
  public DatabaseProcedureParameterModel(final DatabaseParameterType type,
                                         final DatabaseParameterValueType valueType,
                                         final DatabaseParameterPlacementType placementType,
                                         final String strPlacementValue,
                                         final String strInputValue,
                                         final String strOutputValue,
                                         final String strDateFormat) {
    // Do the default stuff
    this();

    // The three type setters write their string keys through property listeners; the remaining
    // setters write the model directly.
    setParameterType(type);
    setValueType(valueType);
    setPlacementType(placementType);
    setPlacementValue(strPlacementValue);
    setInputValue(strInputValue);
    setOutputValue(strOutputValue);
    setDateFormat(strDateFormat);
  }

  @Override
  public int getDatabaseID() {
    // A missing id gives -1; a value that is not a number makes parseInt throw.
    return Integer.parseInt(getModelProperty(P_DATABASE_ID, "-1"));
  }

  /**
   * Gets the date format.
   * 
   * @return the date format
   */
  public String getDateFormat() {
    return getModelProperty(P_DATE_FORMAT, "");
  }

  /**
   * Gets the input value.
   * 
   * @return the input value
   */
  public String getInputValue() {
    return getModelProperty(P_INPUT_VALUE, "");
  }

  /**
   * Gets the output value.
   * 
   * @return the output value
   */
  public String getOutputValue() {
    return getModelProperty(P_OUTPUT_VALUE, "");
  }

  /**
   * Gets the parameter type.
   * 
   * @return the parameter type
   */
  public DatabaseParameterType getParameterType() {
    return parameterTypeProperty().get();
  }

  /**
   * Gets the placement type.
   * 
   * @return the placement type
   */
  public DatabaseParameterPlacementType getPlacementType() {
    return placementTypeProperty().get();
  }

  /**
   * Gets the placement value.
   * 
   * @return the placement value
   */
  public String getPlacementValue() {
    return getModelProperty(P_PLACEMENT_VALUE, "");
  }

  /**
   * Gets the value type.
   * 
   * @return the value type
   */
  public DatabaseParameterValueType getValueType() {
    return valueTypeProperty().get();
  }

  @Override
  public boolean isDatabaseDeleted() {
    return "true".equals(getModelProperty(P_DATABASE_DELETED, "false"));
  }

  /**
   * Intercepts this call to intercept changes to the Corbit properties
   * 
   * @param strKey
   *          IN - The key of the model property that was set (set already)
   * @param strValue
   *          IN - The new value that we set (set already)
   */
  @Override
  protected void modelPropertySet(final String strKey, final String strValue) {
    // Do the base behavior
    super.modelPropertySet(strKey, strValue);

    // Each typed property is refreshed when its string key is set directly; parse failures are not
    // caught and throw to the caller.
    if (P_PARAMETER_TYPE.equals(strKey)) {
      parameterTypeProperty().set(DatabaseParameterType.parse(strValue));
    }

    if (P_VALUE_TYPE.equals(strKey)) {
      valueTypeProperty().set(DatabaseParameterValueType.parse(strValue));
    }

    if (P_PLACEMENT_TYPE.equals(strKey)) {
      placementTypeProperty().set(DatabaseParameterPlacementType.parse(strValue));
    }
  }

  /**
   * Property for parameterType.
   * 
   * @return the object property<database parameter type>
   */
  public ObjectProperty<DatabaseParameterType> parameterTypeProperty() {
    if (mpropParameterType == null) {
      // Created lazily because the field is transient; the type starts as null and stores nothing
      // until it is set.
      mpropParameterType = new SimpleObjectProperty<DatabaseParameterType>(this, "parameter type");
      mpropParameterType.addListener((ChangeListener<DatabaseParameterType>)(observable, oldValue, newValue) -> {
        // Setting the model property comes back through modelPropertySet and sets this property to
        // the parsed value; an equal value ends the cycle.
        setModelProperty(P_PARAMETER_TYPE, newValue == null ? null : newValue.getValue());
      });
    }

    return mpropParameterType;
  }

  /**
   * Property for placement type.
   * 
   * @return the object property<database parameter placement type>
   */
  public ObjectProperty<DatabaseParameterPlacementType> placementTypeProperty() {
    if (mpropPlacementType == null) {
      mpropPlacementType = new SimpleObjectProperty<DatabaseParameterPlacementType>(this, "placement type");
      mpropPlacementType.addListener((ChangeListener<DatabaseParameterPlacementType>)(observable, oldValue, newValue) -> {
        setModelProperty(P_PLACEMENT_TYPE, newValue == null ? null : newValue.getValue());
      });
    }

    return mpropPlacementType;
  }

  @Override
  public void setDatabaseDeleted(final boolean fDeleted) {
    setModelProperty(P_DATABASE_DELETED, fDeleted ? "true" : "false");
  }

  @Override
  public void setDatabaseID(final int iID) {
    // A negative id clears the stored value, so getDatabaseID returns -1 again.
    setModelProperty(P_DATABASE_ID, iID < 0 ? null : "" + iID);
  }

  /**
   * Sets the date format.
   * 
   * @param dateFormat the new date format
   */
  public void setDateFormat(final String dateFormat) {
    setModelProperty(P_DATE_FORMAT, dateFormat);
  }

  /**
   * Sets the input value.
   * 
   * @param inputValue the new input value
   */
  public void setInputValue(final String inputValue) {
    setModelProperty(P_INPUT_VALUE, inputValue);
  }

  /**
   * Sets the output value.
   * 
   * @param outputValue the new output value
   */
  public void setOutputValue(final String outputValue) {
    setModelProperty(P_OUTPUT_VALUE, outputValue);
  }

  /**
   * Sets the parameter type.
   * 
   * @param type the new parameter type
   */
  public void setParameterType(final DatabaseParameterType type) {
    parameterTypeProperty().set(type);
  }

  /**
   * Sets the placement type.
   * 
   * @param type the new placement type
   */
  public void setPlacementType(final DatabaseParameterPlacementType type) {
    placementTypeProperty().set(type);
  }

  /**
   * Sets the placement value.
   * 
   * @param placementValue the new placement value
   */
  public void setPlacementValue(final String placementValue) {
    setModelProperty(P_PLACEMENT_VALUE, placementValue);
  }

  /**
   * Sets the value type.
   * 
   * @param type the new value type
   */
  public void setValueType(final DatabaseParameterValueType type) {
    valueTypeProperty().set(type);
  }

  /**
   * Property for valueType.
   * 
   * @return the object property<database parameter value type>
   */
  public ObjectProperty<DatabaseParameterValueType> valueTypeProperty() {
    if (mpropValueType == null) {
      // Same lazy creation and two-way sync as the other typed properties; a null value clears the
      // stored key.
      mpropValueType = new SimpleObjectProperty<DatabaseParameterValueType>(this, "value type");
      mpropValueType.addListener((ChangeListener<DatabaseParameterValueType>)(observable, oldValue, newValue) -> {
        setModelProperty(P_VALUE_TYPE, newValue == null ? null : newValue.getValue());
      });
    }

    return mpropValueType;
  }
}
