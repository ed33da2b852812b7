package com.pelbera.database;

import com.pelbera.util.CommonUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Class providing database operations common to all databases. */
public class DatabaseConnection {

	/** Database property: database type. */
	public static final String DB_TYPE = "serverType";
	/** Database property: server address. */
	public static final String SERVER_ADDRESS = "serverHost";
	/** Database property: tcp port. */
	public static final String PORT = "port";
	/** Database property: SID. */
	public static final String SID = "SID";
	/** Database property: service name. */
	public static final String SERVICE_NAME = "serviceName";
	/** Database property: login type. */
	public static final String LOGIN_TYPE = "loginType";
	/** Database property: user. */
	public static final String USER = "login";
	/** Database property: password. */
	public static final String PASSWORD = "password";
	/** Database property: windows domain. */
	public static final String WINDOWS_DOMAIN = "windowsDomain";
	/** Database property: custom connection string. */
	public static final String CONNECTION_STRING = "connectionString";

	/** 
	 * Constructor.
	 * @param iDBType database type
	 * @param strServer server name or address
	 * @param iPort tcp port
	 * @param strSID database SID (Oracle databases only)
	 * @param strServiceName service name (Oracle databases only)
	 * @param strUser database user (for regular authentication)
	 * @param strPassword database user password (for regular authentication)
	 * @param strWindowsDomain database user windows domain (for Windows integrated authentication)
	 * @param strConnection custom connection string
	 */
	public DatabaseConnection(int iDBType, String strServer, int iPort, String strSID, String strServiceName, String strUser, String strPassword, String strWindowsDomain, String strConnection) {
		// The constructor only stores the settings; no connection is opened until getConnection is
		// called.
		miDBType = iDBType;
		mstrServer = strServer;
		miPort = iPort;
		mstrSID = strSID;
		mstrServiceName = strServiceName;
		mstrUser = strUser;
		mstrPassword = strPassword;
		mstrWindowsDomain = strWindowsDomain;
		mstrConnection = strConnection;
	}
	
	/**
	 * Return the list of columns in a given table.
	 * @param conn database connection
	 * @param hsTableInfo information about table (TABLE_CAT, TABLE_SCHEM, TABLE_NAME)
	 * @return the list of columns
	 */
	public static List<Map<String, String>> getColumns(Connection conn, Map<String, String> hsTableInfo) {
		// Returns one map per column reported by the driver, in driver order; an empty list if the
		// metadata call fails or the table matches nothing.
		ResultSet rset = null;
		List<Map<String, String>> vRes = new ArrayList<Map<String, String>>();
		DatabaseMetaData meta = null;
		Map<String, String> hsRow = null;
		String[] rgstrInfo = new String[] { 
			KEY_CATALOG, 
			KEY_SCHEMA, 
			KEY_TABLE_NAME, 
			KEY_COLUMN_NAME,
			"DATA_TYPE",
			"TYPE_NAME",
			"COLUMN_SIZE",
			"BUFFER_LENGTH",
			"DECIMAL_DIGITS",
			"NUM_PREC_RADIX",
			"NULLABLE",
			"REMARKS",
			"COLUMN_DEF",
			"SQL_DATA_TYPE",
			"SQL_DATETIME_SUB",
			"CHAR_OCTET_LENGTH",
			"ORDINAL_POSITION",
			"IS_NULLABLE",
			"SCOPE_CATLOG",
			"SCOPE_SCHEMA",
			"SCOPE_TABLE",
			"SOURCE_DATA_TYPE"
		};
		String strTmp = null;
		try {
			meta = conn.getMetaData();
			// A null table info map, or a missing key, passes null to the driver, so that
			// criterion is not used to narrow the search. The column name pattern is always null,
			// so every column of the matching tables is returned.
			rset = meta.getColumns(hsTableInfo != null && hsTableInfo.containsKey(KEY_CATALOG) ? hsTableInfo.get(KEY_CATALOG) : null, hsTableInfo != null && hsTableInfo.containsKey(KEY_SCHEMA) ? hsTableInfo.get(KEY_SCHEMA) : null, hsTableInfo != null && hsTableInfo.containsKey(KEY_TABLE_NAME) ? hsTableInfo.get(KEY_TABLE_NAME) : null, null);
			while (rset != null && rset.next()) {
				hsRow = new DatabaseColumnMap<String, String>();
				for (int i = 0; i < rgstrInfo.length; i++) {
					// A column label this driver does not provide throws here; it is treated as
					// absent so one unsupported label does not drop the whole row.
					try { strTmp = rset.getString(rgstrInfo[i]); } catch (Exception e) { strTmp = null; }
					// Only non-null values are stored, so callers must treat a missing key and a
					// SQL NULL the same way.
					if (strTmp != null) {
						hsRow.put(rgstrInfo[i], strTmp);
					}
				}
				vRes.add(hsRow);
			}
			if (rset != null) {
				rset.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		rset = null;
		meta = null;
		hsRow = null;
		rgstrInfo = null;
		strTmp = null;

		return vRes;
	}
	
	/** 
	 * Connect to a database.
	 * @param listener listener receiving connection events
	 * @return database connection
	 */
	public Connection getConnection(DatabaseConnectionListener listener) {
		// Reuses the cached connection while it is still open. If checking whether it is closed
		// throws, a new connection is attempted instead.
		try {
			if (mconn != null && !mconn.isClosed()) {
				return mconn;
			}
		} catch (SQLException e) {
		}

		// The connection is opened on a separate thread that reports to the listener. This method
		// blocks until that thread ends.
		ConnectionThread thr = new ConnectionThread(0, null, null, miDBType, mstrServer, miPort, mstrSID, mstrServiceName, mstrUser, mstrPassword, mstrWindowsDomain, mstrConnection, listener); 
		thr.start();
				
		// Wait for the database connection
		try {
			// Polls every 20 ms with no upper bound, so a connect that never ends blocks the
			// caller forever.
			while (thr.isAlive()) {
				Thread.sleep(20);
			}
			// Replaces the cached connection even if the thread produced none, so the result may
			// be null.
			mconn = thr.getConnection();
		} catch (Exception e) {
			// Only reached when the wait is interrupted or reading the result throws; errors
			// raised inside the connection thread are not seen here.
			if (listener != null) {
				listener.connectionError(e.getMessage());
			}
		}
		
		thr = null;
		
		return mconn;
	}

	/** 
	 * Connect to a database, returning database connection.
	 * @param hsData database connection properties
	 * @param listener listener receiving connection events
	 * @return database connection
	 */
	public static Connection getConnection2(Map<String, String> hsData, DatabaseConnectionListener listener) {
		// DB_TYPE and PORT must hold decimal integers; a missing value or non-numeric text throws
		// NumberFormatException before any connection attempt. The other keys may be absent and
		// then pass null.
		return getConnection(
			Integer.parseInt(hsData.get(DatabaseConnection.DB_TYPE)),
			hsData.get(DatabaseConnection.SERVER_ADDRESS),
			Integer.parseInt(hsData.get(DatabaseConnection.PORT)),
			hsData.get(DatabaseConnection.SID),
			hsData.get(DatabaseConnection.SERVICE_NAME),
			hsData.get(DatabaseConnection.USER),
			hsData.get(DatabaseConnection.PASSWORD),
			hsData.get(DatabaseConnection.WINDOWS_DOMAIN),
			hsData.get(DatabaseConnection.CONNECTION_STRING),
			listener
		);
	}
	
	/** 
	 * Connect to a database, returning database connection.
	 * @param iDBType database type
	 * @param strServer server name or address
	 * @param iPort tcp port
	 * @param strSID database SID (Oracle databases only)
	 * @param strServiceName service name (Oracle databases only)
	 * @param strUser database user (for regular authentication)
	 * @param strPassword database user password (for regular authentication)
	 * @param strWindowsDomain database user windows domain (for Windows integrated authentication)
	 * @param strConnection custom connection string
	 * @param listener listener receiving connection events
	 * @return database connection
	 */
	public static Connection getConnection(int iDBType, String strServer, int iPort, String strSID, String strServiceName, String strUser, String strPassword, String strWindowsDomain, String strConnection, DatabaseConnectionListener listener) {
		// Each call builds a new instance, so nothing is cached between calls to this static form.
		DatabaseConnection dbconn = new DatabaseConnection(iDBType, strServer, iPort, strSID, strServiceName, strUser, strPassword, strWindowsDomain, strConnection);
		Connection conn = dbconn.getConnection(listener);
		dbconn = null;
		return conn;
	}

	/** 
	 * Start connecting to a database on a thread of its own; the listener hears how it goes.
	 * @param iDBType database type
	 * @param strServer server name or address
	 * @param iPort tcp port
	 * @param strDestinationType "SID" or "SERVICE_NAME": what strDestination names
	 * @param strDestination database SID or service name
	 * @param strInstance database instance (SQL server only)
	 * @param strUser database user (for regular authentication)
	 * @param strPassword database user password (for regular authentication)
	 * @param strWindowsDomain database user windows domain (for Windows integrated authentication)
	 * @param listener listener receiving connection events
	 * @return the started connection thread
	 */
	public static ConnectionThread getConnectionAsync(int iDBType, String strServer, int iPort, String strDestinationType, String strDestination, String strInstance, String strUser, String strPassword, String strWindowsDomain, DatabaseConnectionListener listener) {
		boolean fService = "SERVICE_NAME".equals(strDestinationType);
		// The SID holds the database name but for a service name; the driver takes the instance
		// as a property after it.
		String strSID = fService || strDestination == null ? "" : strDestination;
		if (strInstance != null && !strInstance.isEmpty() && iDBType >= 0 && DATABASE_INSTANCE[iDBType]) {
			strSID = strSID + ";instance=" + strInstance;
		}
		ConnectionThread thr = new ConnectionThread(0, null, null, iDBType, strServer, iPort, strSID, fService ? strDestination : null, strUser, strPassword, strWindowsDomain, null, listener);
		thr.start();
		return thr;
	}

	/**
	 * Return the list of schemas.
	 * @param conn database connection
	 * @param iDBType database type
	 * @return list of schemas
	 */
	public static List<Map<String, String>> getSchemas(Connection conn, int iDBType) {
		// For MySQL, catalogs are listed instead of schemas, and each row carries TABLE_CAT rather
		// than TABLE_SCHEM.
		if (iDBType == DB_TYPE_MYSQL) {
			return getSchemasMySQL(conn);
		}
		ResultSet rset = null;
		List<Map<String, String>> vRes = new ArrayList<Map<String, String>>();
		DatabaseMetaData meta = null;
		Map<String, String> hsRow = null;
		// TABLE_CATALOG is read when the driver provides it; otherwise the row holds only the
		// schema name.
		String[] rgstrInfo = new String[] { KEY_SCHEMA, "TABLE_CATALOG" };
		String strTmp = null;
		try {
			meta = conn.getMetaData();
			rset = meta.getSchemas();
			while (rset != null && rset.next()) {
				hsRow = new DatabaseTableMap<String, String>();
				for (int i = 0; i < rgstrInfo.length; i++) {
					try { strTmp = rset.getString(rgstrInfo[i]); } catch (Exception e) { strTmp = null; }
					if (strTmp != null) {
						hsRow.put(rgstrInfo[i], strTmp);
					}
				}
				vRes.add(hsRow);
			}
			if (rset != null) {
				rset.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		rset = null;
		meta = null;
		hsRow = null;
		rgstrInfo = null;
		strTmp = null;

		return vRes;
	}
	
	/**
	 * Return the list of catalogs (MySQL only).
	 * @param conn database connection
	 * @return list of catalogs
	 */
	private static List<Map<String, String>> getSchemasMySQL(Connection conn) {
		// Returns one map per catalog, each with only the TABLE_CAT key.
		ResultSet rset = null;
		List<Map<String, String>> vRes = new ArrayList<Map<String, String>>();
		DatabaseMetaData meta = null;
		Map<String, String> hsRow = null;
		String[] rgstrInfo = new String[] { KEY_CATALOG };
		String strTmp = null;
		try {
			meta = conn.getMetaData();
			rset = meta.getCatalogs();
			while (rset != null && rset.next()) {
				hsRow = new DatabaseTableMap<String, String>();
				for (int i = 0; i < rgstrInfo.length; i++) {
					try { strTmp = rset.getString(rgstrInfo[i]); } catch (Exception e) { strTmp = null; }
					if (strTmp != null) {
						hsRow.put(rgstrInfo[i], strTmp);
					}
				}
				vRes.add(hsRow);
			}
			if (rset != null) {
				rset.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		rset = null;
		meta = null;
		hsRow = null;
		rgstrInfo = null;
		strTmp = null;

		return vRes;
	}
	
	/**
	 * Return imported keys information for a given table.
	 * @param conn database connection
	 * @param meta database metadata
	 * @param strTableName table name
	 * @param strIndentExtra extra indentation to apply
	 * @return XML fragment listing the imported keys
	 */
	public static String getTableImportedKeys(Connection conn, DatabaseMetaData meta, String strTableName, String strIndentExtra) {
		// Emits one importedKey element per row, with every result column written as an attribute
		// in column order. Values are not escaped, and a SQL NULL is written as the text "null".
		ResultSet rset = null;
		ResultSetMetaData rsetMeta = null;
		String strRow = "\n" + strIndentExtra;
		String strTmp = null;
		StringBuffer str = new StringBuffer();
		try {
			// Catalog and schema are null, so the table name alone selects the table.
			rset = meta.getImportedKeys(null, null, strTableName);
			rsetMeta = rset.getMetaData();
			int iColumnCount = rsetMeta.getColumnCount();
			// The opening tag is written only once the metadata call succeeds. If the call fails,
			// the result is an empty string rather than an empty element.
			str.append(strRow).append("<importedKeys>");
			while (rset != null && rset.next()) {
				str.append(strRow).append("\t<importedKey");
				// JDBC columns are 1-based, hence i + 1.
				for (int i = 0; i < iColumnCount; i++) {
					try {
						strTmp = rset.getString(i + 1); 
						str.append(" ").append(rsetMeta.getColumnName(i + 1)).append("=\"").append(strTmp).append("\""); 
					} catch (Exception e) { 
						strTmp = null; 
					}
				}
				str.append(" />");
			}
			str.append(strRow).append("</importedKeys>");
			if (rset != null) {
				rset.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		rset = null;
		rsetMeta = null;
		strRow = null;
		strTmp = null;
		
		return str.toString();
	}
	
	/**
	 * Return primary keys information for a given table.
	 * @param conn database connection
	 * @param meta database metadata
	 * @param strTableName table name
	 * @param strIndentExtra extra indentation to apply
	 * @return XML fragment listing the primary keys
	 */
	public static String getTablePrimaryKeys(Connection conn, DatabaseMetaData meta, String strTableName, String strIndentExtra) {
		// Same layout as getTableImportedKeys: one primaryKey element per row, unescaped attribute
		// values, and "null" for SQL NULL.
		ResultSet rset = null;
		ResultSetMetaData rsetMeta = null;
		String strRow = "\n" + strIndentExtra;
		String strTmp = null;
		StringBuffer str = new StringBuffer();
		try {
			// Catalog and schema are null, so the table name alone selects the table.
			rset = meta.getPrimaryKeys(null, null, strTableName);
			rsetMeta = rset.getMetaData();
			int iColumnCount = rsetMeta.getColumnCount();
			// The opening tag is written only after the metadata call succeeds. If the call fails,
			// an empty string is returned.
			str.append(strRow).append("<primaryKeys>");
			while (rset != null && rset.next()) {
				str.append(strRow).append("\t<primaryKey");
				for (int i = 0; i < iColumnCount; i++) {
					try {
						strTmp = rset.getString(i + 1); 
						str.append(" ").append(rsetMeta.getColumnName(i + 1)).append("=\"").append(strTmp).append("\""); 
					} catch (Exception e) { 
						strTmp = null; 
					}
				}
				str.append(" />");
			}
			str.append(strRow).append("</primaryKeys>");
			if (rset != null) {
				rset.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		rset = null;
		rsetMeta = null;
		strRow = null;
		strTmp = null;
		
		return str.toString();
	}
	
	/**
	 * Return the list of tables in a given schema.
	 * @param conn database connection
	 * @param strSchemaPattern schema pattern (TABLE_SCHEM)
	 * @param strTableNamePattern table name pattern (TABLE_NAME)
	 * @param rgstrTypes array of table types (TABLE_TYPE)
	 * @return the list of tables
	 */
	public static List<Map<String, String>> getTables(Connection conn, String strSchemaPattern, String strTableNamePattern, String[] rgstrTypes) {
		// Asks the driver for every table of the given types. Schema and name filtering happen
		// afterwards, in this method.
		ResultSet rset = null;
		List<Map<String, String>> vRes = new ArrayList<Map<String, String>>();
		DatabaseMetaData meta = null;
		Map<String, String> hsRow = null;
		String[] rgstrInfo = new String[] { 
			KEY_CATALOG, 
			KEY_SCHEMA, 
			KEY_TABLE_NAME, 
			"TABLE_TYPE", 
			"REMARKS", 
			"TYPE_CAT",
			"TYPE_SCHEM",
			"TYPE_NAME",
			"SELF_REFERENCING_COL_NAME",
			"REF_GENERATION"
		};
		String strTmp = null;
		try {
			meta = conn.getMetaData();
			// A null type array lets the driver return tables of all types.
			rset = meta.getTables(null, null, null, rgstrTypes);
			while (rset != null && rset.next()) {
				hsRow = new DatabaseTableMap<String, String>();
				for (int i = 0; i < rgstrInfo.length; i++) {
					try { strTmp = rset.getString(rgstrInfo[i]); } catch (Exception e) { strTmp = null; }
					if (strTmp != null) {
						hsRow.put(rgstrInfo[i], strTmp);
					}
				}
				// Both patterns are matched as case-insensitive substrings, not SQL LIKE patterns.
				// For example, "ord" matches "CUSTOMER_ORDERS". A null pattern, or a row with no
				// value for that key, always passes.
				if (
					(strSchemaPattern == null || hsRow.get(KEY_SCHEMA) == null || hsRow.get(KEY_SCHEMA).toLowerCase().indexOf(strSchemaPattern.toLowerCase()) != -1) && 
					(strTableNamePattern == null || hsRow.get(KEY_TABLE_NAME) == null || hsRow.get(KEY_TABLE_NAME).toLowerCase().indexOf(strTableNamePattern.toLowerCase()) != -1)
				) {
					vRes.add(hsRow);
				}
			}
			if (rset != null) {
				rset.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		rset = null;
		meta = null;
		hsRow = null;
		rgstrInfo = null;
		strTmp = null;

		return vRes;
	}
	
	/** 
	 * Test database server according to its type.
	 * @param strAddress server address
	 * @param iDBType database type
	 * @return list of detected ports: empty if no database has been detected
	 */
	public static List<Integer> testServer(String strAddress, int iDBType) {
		// Probes every default port of the given type and returns those that accept a connection,
		// in table order. An unknown type yields an empty list.
		List<Integer> lstPort = new ArrayList<java.lang.Integer>();
		// The type indexes directly into DATABASE_DEFAULT_PORT, so that array must stay in
		// DB_TYPE_* order.
		int[] rgiPort = iDBType >= 0 && iDBType < DATABASE_DEFAULT_PORT.length ? DATABASE_DEFAULT_PORT[iDBType] : null;
		int portCount = rgiPort == null ? 0 : rgiPort.length;
		
		for (int i = 0; i < portCount; i++) {
			try {
				// Each probe is allowed 4000 ms. With two default ports, an unreachable host can
				// take about 8 s.
				if (CommonUtil.isConnectionOk(strAddress, rgiPort[i], 4000)) {
					lstPort.add(rgiPort[i]);
				} 
			} catch (Exception e) {}
		}
		rgiPort = null;
		
		return lstPort;
	}

	/** Complete list of database properties. */
	public static final String[] PROP_KEYS = new String[] { 
		DB_TYPE,
		SERVER_ADDRESS,
		PORT,
		SID,
		SERVICE_NAME,
		LOGIN_TYPE,
		USER,
		PASSWORD,
		WINDOWS_DOMAIN,
		CONNECTION_STRING
	};

	/** Table metadata information : catalog. */
	public static final String KEY_CATALOG = "TABLE_CAT";
	/** Table metadata information : schema. */
	public static final String KEY_SCHEMA = "TABLE_SCHEM";
	/** Table metadata information : table name. */
	public static final String KEY_TABLE_NAME = "TABLE_NAME";
	/** Table metadata information : column name. */
	public static final String KEY_COLUMN_NAME = "COLUMN_NAME";
	/** Integrated authentication. */
	public static final String LOGIN_IWA = "IWA";
	/** Classical authentication. */
	public static final String LOGIN_REGULAR = "regular";
	
	/** Oracle database type. */
	public static final int DB_TYPE_ORACLE = 0;
	/** MySQL database type. */
	public static final int DB_TYPE_MYSQL = 1;
	/** FileMaker database type. */
	public static final int DB_TYPE_FILEMAKER = 2;
	/** Microsoft SQL database type (MS driver). */
	public static final int DB_TYPE_MSSQL = 3;
	/** Microsoft SQL database type (Open source driver). */
	public static final int DB_TYPE_MSSQL2 = 4;
	/** PostgreSQL database type. */
	public static final int DB_TYPE_POSTGRESQL = 5;

	/** Convenience table associating databases with their IDs. */
	public static final String[] DATABASE_TYPE = new String[] { "Oracle", "MySQL", "FileMaker", "Microsoft SQL", "SQL server", "PostgreSQL" };

	/** Convenience table listing databases IDs. */
	public static final int[] DATABASE_ID = new int[] { DB_TYPE_ORACLE, DB_TYPE_MYSQL, DB_TYPE_FILEMAKER, DB_TYPE_MSSQL, DB_TYPE_MSSQL2, DB_TYPE_POSTGRESQL };

	/** List of available JDBC drivers for each database. */
	public static final String[] DATABASE_CLASS = new String[] { "oracle.jdbc.pool.OracleDataSource", "com.mysql.jdbc.Driver", "com.filemaker.jdbc.Driver", "com.microsoft.sqlserver.jdbc.SQLServerDriver", "net.sourceforge.jtds.jdbc.Driver", "org.postgresql.Driver" };
	
	/** Association between databases and integrated authentication availability. */
	public static final boolean[] DATABASE_IWA = new boolean[] { false, false, false, false, true, false };

	/** Association between databases and named instance availability. */
	public static final boolean[] DATABASE_INSTANCE = new boolean[] { false, false, false, false, true, false };

	/** Association between databases and default ports. */
	public static final int[][] DATABASE_DEFAULT_PORT = new int[][] { { 1521, 1526 }, { 3306 }, { 2399 }, { 1433 }, { 1433 }, { 5432 } };

	
	/** Connection object. */
	private Connection mconn;
	/** Database type. */
	private final int miDBType;
	/** Database server. */
	private final String mstrServer;
	/** Database port. */
	private final int miPort;
	/** Database SID. */
	private final String mstrSID;
	/** Database service name. */
	private String mstrServiceName;
	/** Database user (classical authentication). */
	private final String mstrUser;
	/** Database password (classical authentication). */
	private final String mstrPassword;
	/** Database windows domain (Windows integrated authentication). */
	private final String mstrWindowsDomain;
	/** Database custom connection string. */
	private String mstrConnection;

}
