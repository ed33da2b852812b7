/*
 * Tells how a parameter is located, by INDEX or by KEY. parse returns NONE for unknown text, and
 * the empty string also maps to NONE because that is NONE's own value.
 */
package se.obmevo.corbit.common;

/**
 * Different type of placements.
 *
 */
public enum DatabaseParameterPlacementType
{
    INDEX("index"),
    KEY("key"),
    NONE("");

    private String mstrValue;

    DatabaseParameterPlacementType(String strValue)
    {
        mstrValue = strValue;
    }

    public String getValue()
    {
        return mstrValue;
    }

    public static DatabaseParameterPlacementType parse(String strValue)
    {
        for (DatabaseParameterPlacementType type : values())
        {
            if (type.getValue().equals(strValue))
            {
                return type;
            }
        }
        return NONE;
    }
}
