/*
 * Lists the supported connection targets, each with a stored string, a default port, a JDBC driver
 * or data source class name, and two flags for integrated login and named database instances.
 * parse turns a stored string, or one of five numeric codes, back into a constant, and falls back
 * to NONE.
 */
package se.obmevo.corbit.common;

/**
 * Possible databases who can be connected.
 *
 */
public enum DatabaseConnectionType
{
    FILEMAKER("filemaker", 2399, "com.filemaker.jdbc.Driver", false, false),
    MYSQL("mysql", 3306, "com.mysql.jdbc.Driver", false, false),
    /**
     * Fallback for unknown input; it holds no usable port or class name.
     */
    NONE("", -1, "", false, false),
    MSSQL("microsoftsql", 1433, "com.microsoft.sqlserver.jdbc.SQLServerDriver", false, false),
    /**
     * The only constant with both flags set; it shares port 1433 with MSSQL but names a different
     * driver class.
     */
    SQLSERVER("sqlserver", 1433, "net.sourceforge.jtds.jdbc.Driver", true, true),
    ORACLE("oracle", 1521, "oracle.jdbc.pool.OracleDataSource", false, false),
    POSTGRESQL("postgresql", 5432, "org.postgresql.Driver", false, false);

    private String mstrValue;
    private String mstrDriverClass;
    private int miDefaultPort;
    private boolean mfIWA;
    private boolean mfDatabaseInstance;

    DatabaseConnectionType(String strValue, int iDefaultPort, String strDriverClass, boolean fIWA,
        boolean fDatabaseInstance)
    {
        mstrValue = strValue;
        miDefaultPort = iDefaultPort;
        mstrDriverClass = strDriverClass;
        mfIWA = fIWA;
        mfDatabaseInstance = fDatabaseInstance;
    }

    public int getDefaultPort()
    {
        return miDefaultPort;
    }

    public String getDriverClass()
    {
        return mstrDriverClass;
    }

    public String getValue()
    {
        return mstrValue;
    }

    public boolean isDatabaseInstance()
    {
        return mfDatabaseInstance;
    }

    public boolean isIWA()
    {
        return mfIWA;
    }

    @Override
    public String toString()
    {
        return getValue();
    }

    public static DatabaseConnectionType parse(String strValue)
    {
        for (DatabaseConnectionType type : values())
        {
            if (type.getValue().equals(strValue))
            {
                return type;
            }
        }

        // Numeric codes are checked only after no stored string has matched. Codes 0 to 4 map to
        // ORACLE, MYSQL, FILEMAKER, MSSQL and SQLSERVER. POSTGRESQL has no code, so for example
        // "5" returns NONE.
        if ("0".equals(strValue))
        {
            return ORACLE;
        }
        if ("1".equals(strValue))
        {
            return MYSQL;
        }
        if ("2".equals(strValue))
        {
            return FILEMAKER;
        }
        if ("3".equals(strValue))
        {
            return MSSQL;
        }
        if ("4".equals(strValue))
        {
            return SQLSERVER;
        }
        return NONE;
    }
}
