/*
 * Opens a JDBC connection on a PelberaThread for one of six database types, chosen by a type
 * constant from DatabaseConnection. The constructor captures every connection setting. runImpl
 * notifies the listener with connectionStarted and dispatches to the matching connectTo method. It
 * then reports either connectionOk with the new connection or connectionError with the failure
 * message. Every connect method except the Oracle one loads its driver class from
 * DatabaseConnection.DATABASE_CLASS, and uses a non-empty mstrConnection as the complete JDBC URL
 * in place of the one it would build. The result is also kept for getConnection.
 */
package com.pelbera.database;

import com.pelbera.PelberaThread;
import com.pelbera.ThreadIDHolder;
import com.pelbera.util.LogUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;

import oracle.jdbc.pool.OracleDataSource;

/**
 * Thread for creating database connections.
 */
public class ConnectionThread extends PelberaThread {
  /**
   * Connection opened by runImpl and read through getConnection; it stays null when no attempt
   * succeeds.
   */
  private Connection mconn;
  /**
   * Message of the last caught failure, cleared at the start of each run and passed to
   * connectionError; it is null when a driver could not load or no server was set.
   */
  private String mstrError;
  private final int miDBType;
  private final String mstrServer;
  private final int miPort;
  private final String mstrServiceName;
  private final String mstrSID;
  private final String mstrUser;
  private final String mstrPassword;
  private final String mstrWindowsDomain;
  /**
   * Complete JDBC URL that, when non-empty, replaces the URL each non-Oracle connect method would
   * assemble from the separate settings.
   */
  private String mstrConnection;
  private final DatabaseConnectionListener mlistener;
  
  public ConnectionThread(
      int iThreadID,
      ThreadIDHolder manager, 
      String strThreadClass, 
      int iDBType, 
      String strServer, 
      int iPort, 
      String strSID, 
      String strServiceName, 
      String strUser, 
      String strPassword,
      String strWindowsDomain,
      String strConnection,
      DatabaseConnectionListener listener) 
  {
    super(iThreadID, manager, strThreadClass, "Database Connection");
    
    miDBType = iDBType;
    mstrServer = strServer;
    miPort = iPort;
    mstrSID = strSID;
    mstrServiceName = strServiceName;
    mstrUser = strUser;
    mstrPassword = strPassword;
    mstrWindowsDomain = strWindowsDomain;
    mstrConnection = strConnection;
    mlistener = listener;
  }
  
  private Connection connectToFileMaker(
      String strServerName, 
      String strSID, 
      int iPort, 
      String strUser, 
      String strPassword) 
  throws SQLException 
  {
    // load jdbc driver
    try {
      // Loading the driver class lets it register with DriverManager. If loading fails the method
      // returns null, which runImpl reports as connectionError with a null message.
      Class.forName(DatabaseConnection.DATABASE_CLASS[DatabaseConnection.DB_TYPE_FILEMAKER]).newInstance();
    } catch (Exception e) {
      return null;
    }

    return DriverManager.getConnection(mstrConnection != null && mstrConnection.length() > 0 ? mstrConnection : new StringBuilder()
      .append("jdbc:filemaker://")
      .append(strServerName)
      .append("/")
      .append(strSID)
      .append("?")                 
      .append("user=")
      .append(strUser)
      .append("&password=")
      .append(strPassword)
      .toString());
  }

  private Connection connectToMSSQL(
      String strServerName, 
      String strSID, 
      int iPort, 
      String strUser, 
      String strPassword) 
  throws SQLException 
  {
    // set properties
    Properties connectionProps = new Properties();
    // Credentials go in Properties here rather than in the URL, so they are still sent when
    // mstrConnection overrides the URL.
    connectionProps.put("user", strUser);
    connectionProps.put("password", strPassword);
    Connection conn = null;

    // load jdbc driver
    try {
      Class.forName(DatabaseConnection.DATABASE_CLASS[DatabaseConnection.DB_TYPE_MSSQL]).newInstance();
    } catch (Exception e) {
      return null;
    }

    conn = DriverManager.getConnection(mstrConnection != null && mstrConnection.length() > 0 ? mstrConnection : new StringBuilder()
      .append("jdbc:sqlserver://")
      .append(strServerName)
      .append(":")
      .append(iPort)
      .append(strSID.length() > 1 ? ";databaseName=" + strSID : "")                 
      .toString(), connectionProps);

    return conn;
  }

  private Connection connectToMSSQLWithJTDS(
      String strServerName, 
      String strSID, 
      int iPort, 
      String strUser, 
      String strPassword,
      String strWindowsDomain) 
  throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException 
  {
    Connection conn = null;

    // load jdbc driver    
    Class.forName(DatabaseConnection.DATABASE_CLASS[DatabaseConnection.DB_TYPE_MSSQL2]).newInstance();

    conn = DriverManager.getConnection(mstrConnection != null && mstrConnection.length() > 0 ? mstrConnection : new StringBuilder()
      .append("jdbc:jtds:sqlserver://")
      .append(strServerName)
      .append(":")
      .append(iPort)
      .append(strSID.length() > 1 ? "/" + strSID : "")
      .append(";user=")
      .append(strUser)
      .append(";password=")
      .append(strPassword)
      .append(strWindowsDomain != null && strWindowsDomain.length() > 0 ? ";domain=" + strWindowsDomain : "")
      .toString());

    return conn;
  }

  private Connection connectToMySQL(
      String strServerName, 
      String strSID, 
      int iPort, 
      String strUser, 
      String strPassword) 
  throws SQLException 
  {
    // load jdbc driver
    try {
      Class.forName(DatabaseConnection.DATABASE_CLASS[DatabaseConnection.DB_TYPE_MYSQL]).newInstance();
    } catch (Exception e) {
      return null;
    }

    // Unicode and UTF-8 parameters are appended after the credentials so text is exchanged as
    // UTF-8.
    return DriverManager.getConnection(mstrConnection != null && mstrConnection.length() > 0 ? mstrConnection : new StringBuilder()
      .append("jdbc:mysql://")
      .append(strServerName)
      .append(":")
      .append(iPort)
      .append("/")
      .append(strSID)
      .append("?")                 
      .append("user=")
      .append(strUser)
      .append("&")
      .append("password=")
      .append(strPassword)
      .append("&useUnicode=true&characterEncoding=UTF-8&characterSetResults=UTF-8")
      .toString());
  }

  private Connection connectToOracle(
      String strServerName, 
      String strSID, 
      String strServiceName, 
      int iPort, 
      String strUser, 
      String strPassword) 
  throws Exception 
  {
    // Connects through OracleDataSource with the thin driver instead of DriverManager, so
    // mstrConnection is not consulted here.
    OracleDataSource orads = new OracleDataSource();

    // set properties
    orads.setDriverType("thin");
    orads.setServerName(strServerName);
    if (strSID != null && strSID.length() > 0) {
      orads.setDatabaseName(strSID);
    }
    if (strServiceName != null && strServiceName.length() > 0) {
      orads.setServerName(strServiceName);
    }
    orads.setPortNumber(iPort);

    // User and password are set only when non-empty and are left unset otherwise.
    if (strUser != null && strUser.length() > 0) orads.setUser(strUser);                
    if (strPassword != null && strPassword.length() > 0) orads.setPassword(strPassword);

    return orads.getConnection();
  }

  private Connection connectToPostgreSQL(
      String strServerName, 
      String strSID, 
      int iPort, 
      String strUser, 
      String strPassword) 
  throws SQLException 
  {
    // load jdbc driver
    try {
      Class.forName(DatabaseConnection.DATABASE_CLASS[DatabaseConnection.DB_TYPE_POSTGRESQL]).newInstance();
    } catch (Exception e) {
      return null;
    }

    // Same layout as the MySQL URL, with a charSet=UTF-8 parameter for the PostgreSQL driver.
    return DriverManager.getConnection(mstrConnection != null && mstrConnection.length() > 0 ? mstrConnection : new StringBuilder()
      .append("jdbc:postgresql://")
      .append(strServerName)
      .append(":")
      .append(iPort)
      .append("/")
      .append(strSID)
      .append("?")                 
      .append("user=")
      .append(strUser)
      .append("&")
      .append("password=")
      .append(strPassword)
      .append("&charSet=UTF-8")
      .toString());
  }

  public Connection getConnection() {
    return mconn;
  }
  
  /* (non-Javadoc)
   * @see com.pelbera.PelberaThread#runImpl()
   */
  @Override
  protected void runImpl() throws InterruptedException {
    // Cleared so that a message from an earlier run is not reported again.
    mstrError = null;
    
    if (mlistener != null) {
      mlistener.connectionStarted();
    }
    
    // only attempt connection if server is set up
    if (mstrServer != null && mstrServer.length() > 0) {
      try {
        switch (miDBType) {
          case DatabaseConnection.DB_TYPE_ORACLE:
            mconn = connectToOracle(mstrServer, mstrSID, mstrServiceName, miPort, mstrUser, mstrPassword);
            break;
          case DatabaseConnection.DB_TYPE_MYSQL:
            mconn = connectToMySQL(mstrServer, mstrSID, miPort, mstrUser, mstrPassword);
            break;
          case DatabaseConnection.DB_TYPE_FILEMAKER:
            mconn = connectToFileMaker(mstrServer, mstrSID, miPort, mstrUser, mstrPassword);
            break;
          case DatabaseConnection.DB_TYPE_MSSQL:
            mconn = connectToMSSQL(mstrServer, mstrSID, miPort, mstrUser, mstrPassword);
            break;
          case DatabaseConnection.DB_TYPE_MSSQL2:
            mconn = connectToMSSQLWithJTDS(mstrServer, mstrSID, miPort, mstrUser, mstrPassword, mstrWindowsDomain);
            break;
          case DatabaseConnection.DB_TYPE_POSTGRESQL:
            mconn = connectToPostgreSQL(mstrServer, mstrSID, miPort, mstrUser, mstrPassword);
            break;
          // An unknown type code raises an IOException; the Throwable handler below logs it and
          // turns its message into the reported error.
          default: throw new IOException("Database type can not be recognized");
        }
      } catch (InterruptedException e) {
      } catch (Throwable t) {
        // LOG: exception
        LogUtil.log(Level.SEVERE, "Could not establish database connection", t);
        mstrError = t.getMessage();
      }
    }
    
    // A null connection, whether from a missing server, a driver that did not load or a caught
    // exception, is reported as connectionError; the listener gets exactly one of the two
    // callbacks.
    if (mlistener != null) {
      if (mconn != null) {
        mlistener.connectionOk(mconn);
      } else {
        mlistener.connectionError(mstrError);
      }
    }
  }
}
