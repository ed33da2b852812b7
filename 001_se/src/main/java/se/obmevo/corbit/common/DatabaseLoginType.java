/*
 * Names the two login kinds with the strings they are stored as; parse matches those strings
 * exactly, case included, and falls back to REGULAR, so "iwa" or null gives REGULAR.
 */
package se.obmevo.corbit.common;

/**
 * Type of login that is used for the database.
 *
 */
public enum DatabaseLoginType
{
    REGULAR("regular"),
    IWA("IWA");

    private String mstrValue;

    DatabaseLoginType(String strValue)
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

    public static DatabaseLoginType parse(String strValue)
    {
        for (DatabaseLoginType type : values())
        {
            if (type.getValue().equals(strValue))
            {
                return type;
            }
        }
        return REGULAR;
    }
}
