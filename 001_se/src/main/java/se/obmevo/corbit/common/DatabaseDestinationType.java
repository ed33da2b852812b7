/*
 * Pairs each destination kind with the exact key text it stands for, SERVICE_NAME or SID, and
 * parses that text back, returning NONE for anything else. toString is not overridden, so SERVICE
 * prints as "SERVICE" and not as its value.
 */
package se.obmevo.corbit.common;

public enum DatabaseDestinationType
{
    NONE(""),
    SERVICE("SERVICE_NAME"),
    SID("SID");

    private String mstrValue;

    DatabaseDestinationType(String strValue)
    {
        mstrValue = strValue;
    }

    public String getValue()
    {
        return mstrValue;
    }

    public static DatabaseDestinationType parse(String strValue)
    {
        for (DatabaseDestinationType type : values())
        {
            if (type.getValue().equals(strValue))
            {
                return type;
            }
        }
        return NONE;
    }
}
