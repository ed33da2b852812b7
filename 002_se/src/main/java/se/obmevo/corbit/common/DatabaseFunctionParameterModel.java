package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

/**
 * This is the database function parameter model implementation.
 *
 */
public class DatabaseFunctionParameterModel extends AVersionModel implements IFTDatabaseModel
  {
  /** The serial version UID (long) */
  private static final long
    serialVersionUID = 1L;

  /**
   * Key for the deleted flag, stored as the text "true" or "false".
   */
  public static final String
    P_DATABASE_DELETED = "databaseDeleted";

  /**
   * Key for the database id, stored as decimal text and absent when not yet stored.
   */
  public static final String
    P_DATABASE_ID = "databaseID";

  public static final String
    P_DATE_FORMAT = "dateFormat";

  /**
   * Key for the placement type; its stored text is kept in step with the typed property below.
   */
  public static final String
    P_PLACEMENT_TYPE = "placementType";

  public static final String
    P_PLACEMENT_VALUE = "placementValue";

  /**
   * Key for the value type; its stored text is kept in step with the typed property below.
   */
  public static final String
    P_VALUE_TYPE = "valueType";

  public static final String
    P_VALUE = "value";

  /** The property for the value type */
  private transient ObjectProperty<DatabaseParameterValueType>
  mpropValueType;

  /** The property for the placement type */
  private transient ObjectProperty<DatabaseParameterPlacementType>
    mpropPlacementType;
  /**
   * Instantiates a new database function parameter model.
   */
  public DatabaseFunctionParameterModel()
    {
    }

  /**
   * Instantiates a new database function parameter model.
   */
  public DatabaseFunctionParameterModel(final DatabaseParameterValueType valueType,
                                        final DatabaseParameterPlacementType placementType,
                                        final String strPlacementValue,
                                        final String strValue,
                                        final String strDateFormat)
    {
    // Do the default stuff
    this();

    // The type setters go through the typed properties, whose listeners write the string model
    // properties.
    setValueType(valueType);
    setPlacementType(placementType);
    setPlacementValue(strPlacementValue);
    setValue(strValue);
    setDateFormat(strDateFormat);
    }


  @Override
  public int getDatabaseID()
    {
    // A missing id gives -1; a value that is not a number makes parseInt throw.
    return Integer.parseInt(getModelProperty(P_DATABASE_ID, "-1"));
    }

  /**
   * Gets the date format.
   *
   * @return the date format
   */
  public String getDateFormat()
    {
    return getModelProperty(P_DATE_FORMAT, "");
    }

  /**
   * Gets the placement type.
   *
   * @return the placement type
   */
  public DatabaseParameterPlacementType getPlacementType()
    {
    return placementTypeProperty().get();
    }

  /**
   * Gets the placement value.
   *
   * @return the placement value
   */
  public String getPlacementValue()
    {
    return getModelProperty(P_PLACEMENT_VALUE, "");
    }

  /**
   * Gets the value.
   *
   * @return the value
   */
  public String getValue()
    {
    return getModelProperty(P_VALUE, "");
    }

  /**
   * Gets the value type.
   *
   * @return the value type
   */
  public DatabaseParameterValueType getValueType()
    {
    return valueTypeProperty().get();
    }

  @Override
  public boolean isDatabaseDeleted()
    {
    return "true".equals(getModelProperty(P_DATABASE_DELETED, "false"));
    }

  /** Intercepts this call to intercept changes to the Corbit properties
   * @param strKey IN  - The key of the model property that was set (set already)
   * @param strValue IN  - The new value that we set (set already)
   */
  @Override
  protected void modelPropertySet(final String strKey, final String strValue)
    {
    // Do the base behavior
    super.modelPropertySet(strKey, strValue);

    if (P_VALUE_TYPE.equals(strKey)) {
      // Unlike the user role, parse failures are not caught here, so a bad stored value throws out
      // of the set call.
      valueTypeProperty().set(DatabaseParameterValueType.parse(strValue));
      }

    if (P_PLACEMENT_TYPE.equals(strKey)) {
      placementTypeProperty().set(DatabaseParameterPlacementType.parse(strValue));
      }
    }

  /**
   * Property for placement type.
   *
   * @return the object property<database parameter placement type>
   */
  public ObjectProperty<DatabaseParameterPlacementType> placementTypeProperty()
    {
    if (mpropPlacementType == null) {
      // Created lazily because the field is transient; it starts from the stored text, and stays
      // null when no text is stored.
      final String strStored = getModelProperty(P_PLACEMENT_TYPE, null);
      mpropPlacementType = new SimpleObjectProperty<DatabaseParameterPlacementType>(this, "placement type",
        strStored == null ? null : DatabaseParameterPlacementType.parse(strStored));
      mpropPlacementType.addListener((ChangeListener<DatabaseParameterPlacementType>)(observable, oldValue, newValue) -> {
        // A null type removes the stored value instead of storing text.
        setModelProperty(P_PLACEMENT_TYPE, newValue == null ? null : newValue.getValue());
        });
      }

    return mpropPlacementType;
    }

  @Override
  public void setDatabaseDeleted(final boolean fDeleted)
    {
    setModelProperty(P_DATABASE_DELETED, fDeleted ? "true" : "false");
    }

  @Override
  public void setDatabaseID(final int iID)
    {
    // A negative id clears the stored value, so getDatabaseID returns -1 again.
    setModelProperty(P_DATABASE_ID, iID < 0 ? null : "" + iID);
    }

  /**
   * Sets the date format.
   *
   * @param dateFormat the new date format
   */
  public void setDateFormat(final String dateFormat)
    {
    setModelProperty(P_DATE_FORMAT, dateFormat);
    }

  /**
   * Sets the placement type.
   *
   * @param type the new placement type
   */
  public void setPlacementType(final DatabaseParameterPlacementType type)
    {
    placementTypeProperty().set(type);
    }

  /**
   * Sets the placement value.
   *
   * @param placementValue the new placement value
   */
  public void setPlacementValue(final String placementValue)
    {
    setModelProperty(P_PLACEMENT_VALUE, placementValue);
    }

  /**
   * Sets the value.
   *
   * @param value the new value
   */
  public void setValue(final String value)
    {
    setModelProperty(P_VALUE, value);
    }

  /**
   * Sets the value type.
   *
   * @param type the new value type
   */
  public void setValueType(final DatabaseParameterValueType type)
    {
    valueTypeProperty().set(type);
    }

  /**
   * Property for value type.
   *
   * @return the object property<database parameter value type>
   */
  public ObjectProperty<DatabaseParameterValueType> valueTypeProperty()
    {
    if (mpropValueType == null) {
      // Setting this property writes the model property, which sets the property again in
      // modelPropertySet; the loop stops because setting an equal value fires no change.
      final String strStored = getModelProperty(P_VALUE_TYPE, null);
      mpropValueType = new SimpleObjectProperty<DatabaseParameterValueType>(this, "value type",
        strStored == null ? null : DatabaseParameterValueType.parse(strStored));
      mpropValueType.addListener((ChangeListener<DatabaseParameterValueType>)(observable, oldValue, newValue) -> {
        setModelProperty(P_VALUE_TYPE, newValue == null ? null : newValue.getValue());
        });
      }

    return mpropValueType;
    }
  }
