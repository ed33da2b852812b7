package se.obmevo.database;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import se.obmevo.corbit.common.DatabaseConnectionType;
import se.obmevo.corbit.common.DatabaseDestinationType;

/**
 * Database connections described by the Corbit connection and destination types; the connecting
 * itself is done by the pelbera database connection.
 */
public class DatabaseConnection extends com.pelbera.database.DatabaseConnection {

	public DatabaseConnection(int iDBType, String strServer, int iPort, String strSID, String strServiceName, String strUser, String strPassword, String strWindowsDomain, String strConnection) {
		super(iDBType, strServer, iPort, strSID, strServiceName, strUser, strPassword, strWindowsDomain, strConnection);
	}

	/**
	 * Connect to a database, returning database connection.
	 * @param type database type
	 * @param strServer server name or address
	 * @param iPort tcp port
	 * @param typeDestination whether strDestination is an Oracle SID or service name
	 * @param strDestination database SID or service name (Oracle databases only)
	 * @param strInstance database instance (SQL server only)
	 * @param strUser database user (for regular authentication)
	 * @param strPassword database user password (for regular authentication)
	 * @param strWindowsDomain database user windows domain (for Windows integrated authentication)
	 * @param listener listener receiving connection events
	 * @return database connection
	 */
	public static Connection getConnection(DatabaseConnectionType type, String strServer, int iPort, DatabaseDestinationType typeDestination, String strDestination, String strInstance, String strUser, String strPassword, String strWindowsDomain, DatabaseConnectionListener listener) {
		// The SID holds the database name for all but Oracle service names; jTDS takes the
		// instance as a property after it.
		String strSID = typeDestination == DatabaseDestinationType.SERVICE || strDestination == null ? "" : strDestination;
		if (strInstance != null && !strInstance.isEmpty() && type.isDatabaseInstance())
			strSID = strSID + ";instance=" + strInstance;
		return getConnection(getDatabaseID(type), strServer, iPort, strSID,
				typeDestination == DatabaseDestinationType.SERVICE ? strDestination : null,
				strUser, strPassword, strWindowsDomain, null, listener);
	}

	/**
	 * The database ID of a connection type: the index of its driver class in DATABASE_CLASS, or -1.
	 */
	public static int getDatabaseID(DatabaseConnectionType type) {
		for (int i = 0; i < DATABASE_CLASS.length; i++) {
			if (DATABASE_CLASS[i].equals(type.getDriverClass()))
				return DATABASE_ID[i];
		}
		return -1;
	}

	/**
	 * Return the list of tables of the database.
	 * @param conn database connection
	 * @return the list of tables
	 */
	public static List<Map<String, String>> getTables(Connection conn) {
		return getTables(conn, null, null, new String[] { "TABLE" });
	}
}
