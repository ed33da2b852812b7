/*
 * Holds one function-call parameter as string model properties under the P_ keys, which are read
 * with a default and written through the base model's setter. The value type and placement type
 * also live in lazily built JavaFX properties that stay in step in both directions: a change
 * listener writes the enum's string back, and modelPropertySet pushes a newly stored string into
 * the property. Those properties are transient and are rebuilt from the stored strings on first
 * access, so the strings are the form that persists.
 */
package se.obmevo.corbit.common;

import com.pelbera.AVersionModel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class DatabaseFunctionParameterModel extends AVersionModel implements IFTDatabaseModel
{
    private static final long serialVersionUID = 1L;
    public static final String P_DATABASE_DELETED = "databaseDeleted";
    public static final String P_DATABASE_ID = "databaseID";
    public static final String P_DATE_FORMAT = "dateFormat";
    public static final String P_PLACEMENT_TYPE = "placementType";
    public static final String P_PLACEMENT_VALUE = "placementValue";
    public static final String P_VALUE_TYPE = "valueType";
    public static final String P_VALUE = "value";

    /**
     * Stays null until valueTypeProperty first runs; reach it through that method, not through the
     * field.
     */
    private transient ObjectProperty<DatabaseParameterValueType> mpropValueType;
    private transient ObjectProperty<DatabaseParameterPlacementType> mpropPlacementType;

    public DatabaseFunctionParameterModel()
    {
    }

    /**
     * A fresh model has nothing stored, so both type properties start null; passing null for a
     * type then raises no change event and writes nothing.
     */
    public DatabaseFunctionParameterModel(DatabaseParameterValueType valueType,
        DatabaseParameterPlacementType placementType, String strPlacementValue, String strValue,
        String strDateFormat)
    {
        this();
        setValueType(valueType);
        setPlacementType(placementType);
        setPlacementValue(strPlacementValue);
        setValue(strValue);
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

    public DatabaseParameterPlacementType getPlacementType()
    {
        // Returns null while no placement type is stored, because the property then starts out empty.
        return placementTypeProperty().get();
    }

    public String getPlacementValue()
    {
        return getModelProperty(P_PLACEMENT_VALUE, "");
    }

    public String getValue()
    {
        return getModelProperty(P_VALUE, "");
    }

    public DatabaseParameterValueType getValueType()
    {
        return valueTypeProperty().get();
    }

    @Override
    public boolean isDatabaseDeleted()
    {
        // Only the exact string "true" counts as deleted; a missing key reads as "false".
        return "true".equals(getModelProperty(P_DATABASE_DELETED, "false"));
    }

    @Override
    protected void modelPropertySet(String strKey, String strValue)
    {
        // The base handling runs first, then the matching property is updated. An unknown or null
        // string parses to NONE, never to null. JavaFX fires change listeners only when the value
        // actually changes, so setting the constant the property already holds ends any round trip
        // through the listener.
        super.modelPropertySet(strKey, strValue);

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
     * Method that returns the DatabaseParameterPlacementType-{@link ObjectProperty}.
     *
     * @return ObjectProperty<DatabaseParameterPlacementType> Property
     */
    public ObjectProperty<DatabaseParameterPlacementType> placementTypeProperty()
    {
        if (mpropPlacementType == null)
        {
            String strStored = getModelProperty(P_PLACEMENT_TYPE, "");
            // A stored empty string, which is what NONE writes through the listener, is read back
            // as null rather than NONE; any other unknown string becomes NONE.
            mpropPlacementType = new SimpleObjectProperty<DatabaseParameterPlacementType>(this,
                "placement type", strStored.isEmpty() ? null
                    : DatabaseParameterPlacementType.parse(strStored));
            // Setting the property to null passes null to setModelProperty instead of a string.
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
        // Example: 7 is stored as "7", while any negative id is passed as null instead of a
        // number.
        setModelProperty(P_DATABASE_ID, iID < 0 ? null : iID + "");
    }

    public void setDateFormat(String str)
    {
        setModelProperty(P_DATE_FORMAT, str);
    }

    public void setPlacementType(DatabaseParameterPlacementType type)
    {
        placementTypeProperty().set(type);
    }

    public void setPlacementValue(String str)
    {
        setModelProperty(P_PLACEMENT_VALUE, str);
    }

    public void setValue(String str)
    {
        setModelProperty(P_VALUE, str);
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
            String strStored = getModelProperty(P_VALUE_TYPE, "");
            mpropValueType = new SimpleObjectProperty<DatabaseParameterValueType>(this,
                "value type", strStored.isEmpty() ? null
                    : DatabaseParameterValueType.parse(strStored));
            mpropValueType.addListener((observable, oldValue, newValue) ->
            setModelProperty(P_VALUE_TYPE, newValue == null
                ? null : newValue.getValue()));
        }
        return mpropValueType;
    }
}
