/*
 * Holds one stored-procedure parameter as string model properties under the P_ keys, with separate
 * input and output values next to the direction, value type, placement and date format. Direction,
 * value type and placement type are also exposed as lazily built JavaFX properties: a listener
 * writes each new constant's string back, and modelPropertySet pushes a stored string into the
 * property. These properties are transient and start empty when built, without reading what is
 * already stored, so their getters return null until a setter or modelPropertySet gives them a
 * value.
 */
package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class DatabaseProcedureParameterModel extends AVersionModel implements IFTDatabaseModel
{
    private static final long serialVersionUID = 1L;
    public static final String P_DATABASE_DELETED = "databaseDeleted";
    public static final String P_DATABASE_ID = "databaseID";
    public static final String P_DATE_FORMAT = "dateFormat";
    public static final String P_PARAMETER_TYPE = "parameterType";
    public static final String P_PLACEMENT_TYPE = "placementType";
    public static final String P_PLACEMENT_VALUE = "placementValue";
    public static final String P_VALUE_TYPE = "valueType";
    public static final String P_INPUT_VALUE = "inputValue";
    public static final String P_OUTPUT_VALUE = "outputValue";

    /**
     * All three fields stay null until their accessor runs; go through parameterTypeProperty,
     * valueTypeProperty and placementTypeProperty rather than using the fields directly.
     */
    private transient ObjectProperty<DatabaseParameterType> mpropParameterType;
    private transient ObjectProperty<DatabaseParameterValueType> mpropValueType;
    private transient ObjectProperty<DatabaseParameterPlacementType> mpropPlacementType;

    public DatabaseProcedureParameterModel()
    {
    }

    /**
     * Each type setter fires its listener only for a non-null argument, because the new property
     * starts null; the string setters write their arguments as given.
     */
    public DatabaseProcedureParameterModel(DatabaseParameterType type,
        DatabaseParameterValueType valueType, DatabaseParameterPlacementType placementType,
        String strPlacementValue, String strInputValue, String strOutputValue, String strDateFormat)
    {
        this();
        setParameterType(type);
        setValueType(valueType);
        setPlacementType(placementType);
        setPlacementValue(strPlacementValue);
        setInputValue(strInputValue);
        setOutputValue(strOutputValue);
        setDateFormat(strDateFormat);
    }

    @Override
    public int getDatabaseID()
    {
        // A missing id reads as -1; a stored non-numeric string makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(getModelProperty(P_DATABASE_ID, "-1"));
    }

    public String getDateFormat()
    {
        return getModelProperty(P_DATE_FORMAT, "");
    }

    public String getInputValue()
    {
        return getModelProperty(P_INPUT_VALUE, "");
    }

    public String getOutputValue()
    {
        return getModelProperty(P_OUTPUT_VALUE, "");
    }

    /**
     * Can return null even when a parameter type string is stored, because the property does not
     * read that string when it is built.
     */
    public DatabaseParameterType getParameterType()
    {
        return parameterTypeProperty().get();
    }

    public DatabaseParameterPlacementType getPlacementType()
    {
        return placementTypeProperty().get();
    }

    public String getPlacementValue()
    {
        return getModelProperty(P_PLACEMENT_VALUE, "");
    }

    public DatabaseParameterValueType getValueType()
    {
        return valueTypeProperty().get();
    }

    @Override
    public boolean isDatabaseDeleted()
    {
        // Only the exact string "true" counts as deleted.
        return "true".equals(getModelProperty(P_DATABASE_DELETED, "false"));
    }

    @Override
    protected void modelPropertySet(String strKey, String strValue)
    {
        // Runs after the base handling. Null or unknown strings parse to NONE, never to null, so a
        // property set this way stops returning null. Setting the constant a property already
        // holds raises no change event, which ends any round trip through the listeners.
        super.modelPropertySet(strKey, strValue);
        if (P_PARAMETER_TYPE.equals(strKey))
        {
            parameterTypeProperty().set(DatabaseParameterType.parse(strValue));
        }

        if (P_VALUE_TYPE.equals(strKey))
        {
            valueTypeProperty().set(DatabaseParameterValueType.parse(strValue));
        }

        if (P_PLACEMENT_TYPE.equals(strKey))
        {
            placementTypeProperty().set(DatabaseParameterPlacementType.parse(strValue));
        }
    }

    /**
     * Method that returns the DatabaseParameterType-{@link ObjectProperty}.
     *
     * @return ObjectProperty<DatabaseParameterType> Property
     */
    public ObjectProperty<DatabaseParameterType> parameterTypeProperty()
    {
        if (mpropParameterType == null)
        {
            // Unlike the function parameter model, the initial value is not read from the stored
            // string.
            mpropParameterType = new SimpleObjectProperty<DatabaseParameterType>(this, "parameter type");
            mpropParameterType.addListener((observable, oldValue, newValue) ->
            setModelProperty(P_PARAMETER_TYPE, newValue == null
                ? null : newValue.getValue()));
        }
        return mpropParameterType;
    }

    /**
     * Method that returns the DatabaseParameterPlacementType-{@link ObjectProperty}.
     *
     * @return ObjectProperty<DatabaseParameterPlacementType> Property
     */
    public ObjectProperty<DatabaseParameterPlacementType> placementTypeProperty()
    {
        if (mpropPlacementType == null)
        {
            mpropPlacementType = new SimpleObjectProperty<DatabaseParameterPlacementType>(this,
                "placement type");
            mpropPlacementType.addListener((observable, oldValue, newValue) ->
            setModelProperty(P_PLACEMENT_TYPE, newValue == null
                ? null : newValue.getValue()));
        }
        return mpropPlacementType;
    }

    @Override
    public void setDatabaseDeleted(boolean fDeleted)
    {
        setModelProperty(P_DATABASE_DELETED, fDeleted ? "true" : "false");
    }

    @Override
    public void setDatabaseID(int iID)
    {
        // Example: 5 is stored as "5", while any negative id is passed as null instead of a
        // number.
        setModelProperty(P_DATABASE_ID, iID < 0 ? null : iID + "");
    }

    public void setDateFormat(String str)
    {
        setModelProperty(P_DATE_FORMAT, str);
    }

    public void setInputValue(String str)
    {
        setModelProperty(P_INPUT_VALUE, str);
    }

    /**
     * The output value is kept apart from the input value, so an INPUT_OUTPUT parameter can hold
     * both.
     */
    public void setOutputValue(String str)
    {
        setModelProperty(P_OUTPUT_VALUE, str);
    }

    public void setParameterType(DatabaseParameterType type)
    {
        parameterTypeProperty().set(type);
    }

    public void setPlacementType(DatabaseParameterPlacementType type)
    {
        placementTypeProperty().set(type);
    }

    public void setPlacementValue(String str)
    {
        setModelProperty(P_PLACEMENT_VALUE, str);
    }

    public void setValueType(DatabaseParameterValueType type)
    {
        valueTypeProperty().set(type);
    }

    /**
     * Method that returns the DatabaseParameterValueType-{@link ObjectProperty}.
     *
     * @return ObjectProperty<DatabaseParameterValueType> Property
     */
    public ObjectProperty<DatabaseParameterValueType> valueTypeProperty()
    {
        if (mpropValueType == null)
        {
            mpropValueType = new SimpleObjectProperty<DatabaseParameterValueType>(this, "value type");
            mpropValueType.addListener((observable, oldValue, newValue) ->
            setModelProperty(P_VALUE_TYPE, newValue == null
                ? null : newValue.getValue()));
        }
        return mpropValueType;
    }
}
