/*
 * Names the three kinds of database call, each paired with a lowercase string that is used both
 * for storage and for display; parse maps such a string back to its constant and falls back to
 * QUERY.
 */
package se.obmevo.corbit.common;

/**
 * The type of call that gets executed against a database.
 *
 */
public enum DatabaseCallType
{
    FUNCTION("function"),
    PROCEDURE("procedure"),
    QUERY("query");

    private String mstrValue;

    DatabaseCallType(String strValue)
    {
        mstrValue = strValue;
    }

    public String getValue()
    {
        return mstrValue;
    }


    @Override
    public String toString()
    {
        return getValue();
    }

    /**
     * Matching is exact and case-sensitive, so null, "Query" or any unknown string all yield
     * QUERY.
     */
    public static DatabaseCallType parse(String strValue)
    {
        for (DatabaseCallType type : values())
        {
            if (type.getValue().equals(strValue))
            {
                return type;
            }
        }
        return QUERY;
    }
}
