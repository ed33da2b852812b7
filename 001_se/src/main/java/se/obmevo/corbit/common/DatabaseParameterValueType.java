/*
 * Maps each parameter value type to a stored name and to the matching java.sql.Types code. parse
 * accepts either the name or the code written as decimal text, and returns the first constant in
 * declaration order that matches.
 */
package se.obmevo.corbit.common;

import java.sql.Types;

/**
 * The different type of values that a parameter can have, with their SQL type ids.
 *
 */
public enum DatabaseParameterValueType
{
    BIG_INT("bigint", Types.BIGINT),
    BINARY("binary", Types.BINARY),
    BIT("bit", Types.BIT),
    BLOB("blob", Types.BLOB),
    BOOLEAN("boolean", Types.BOOLEAN),
    CHAR("char", Types.CHAR),
    CLOB("clob", Types.CLOB),
    DATE("date", Types.DATE),
    DECIMAL("decimal", Types.DECIMAL),
    DISTINCT("distinct", Types.DISTINCT),
    DOUBLE("double", Types.DOUBLE),
    FLOAT("float", Types.FLOAT),
    INTEGER("integer", Types.INTEGER),
    LONG_VARBINARY("longvarbinary", Types.LONGVARBINARY),
    LONG_VARCHAR("longvarchar", Types.LONGVARCHAR),
    /**
     * NONE carries Integer.MAX_VALUE as its code instead of a java.sql.Types constant, and its
     * empty name makes parse("") return NONE.
     */
    NONE("", Integer.MAX_VALUE),
    NULL("null", Types.NULL),
    NUMERIC("numeric", Types.NUMERIC),
    REAL("real", Types.REAL),
    SMALL_INT("smallint", Types.SMALLINT),
    TIME("time", Types.TIME),
    TIMESTAMP("timestamp", Types.TIMESTAMP),
    TINY_INT("tinyInt", Types.TINYINT),
    VARBINARY("varbinary", Types.VARBINARY),
    VARCHAR("varchar", Types.VARCHAR);

    private int miSQL;
    private String mstrValue;

    DatabaseParameterValueType(String strValue, int iSQL)
    {
        mstrValue = strValue;
        miSQL = iSQL;
    }

    public int getSQLID()
    {
        return miSQL;
    }

    public String getValue()
    {
        return mstrValue;
    }

    public static DatabaseParameterValueType parse(String strValue)
    {
        for (DatabaseParameterValueType type : values())
        {
            // Example: "varchar" and "12", the value of Types.VARCHAR, both return VARCHAR; "0",
            // the value of Types.NULL, returns NULL.
            if (type.getValue().equals(strValue)
                || (type.getSQLID() + "").equals(strValue))
            {
                return type;
            }
        }
        return NONE;
    }
}
