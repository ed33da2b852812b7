/*
 * Wraps one JDBC Connection and a single Statement created lazily from it, running queries with
 * timing, logging and warning reporting. Each execute method measures elapsed milliseconds and
 * logs the HTML-escaped query at FINE in a collapsible block. It then walks the statement's SQL
 * warning chain; SQL errors are logged at SEVERE and rethrown. getMoreResults, getResultSet and
 * getGeneratedKeys read from that same statement, so they describe the most recent execute. close
 * ends the statement and then the connection, so an instance owns the connection it was given.
 * createStatement is the hook subclasses override to change how the statement is made.
 */
package com.pelbera.database;

import com.pelbera.log.ILogDecorator;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PelberaStatement implements ILogDecorator {
  public static final String LOG_GROUP_NAME = "database";
  public static final String LOG_FILE_NAME = "databaseTransaction";

  /**
   * Owned by this wrapper: close shuts it after the statement.
   */
  private Connection mconn;
  private Logger mlogger;
  /**
   * Null until the first call that needs it; see getStatement.
   */
  private Statement mstatement;
  /**
   * Creation time in milliseconds, used by close to log the instance's lifetime; closing 250 ms
   * after construction logs a duration of 250 ms.
   */
  private long mlCreated;

  public PelberaStatement(Connection conn, Logger logger)
  throws SQLException {
    mconn = conn;
    mlogger = logger;
    mlCreated = System.currentTimeMillis();
  }
  
  public void close()
  throws SQLException {
    try {
      // The statement is closed before its connection, and the finally block closes the connection
      // even when closing the statement fails and that exception is rethrown.
      getStatement().close();
      log(Level.FINER, "Database statement closed, duration: ", (System.currentTimeMillis() - mlCreated), " ms");
    } catch (SQLException e) {
      log(Level.SEVERE, "Error closing database statement", e);
      throw e;
    } finally {
      if (getConnection() != null) {
        getConnection().close();
      }
    }
  }
  
  protected Statement createStatement()
  throws SQLException {
    Statement statement = getConnection().createStatement();
    // no query timeout
    statement.setQueryTimeout(0);
    return statement;
  }
  
  public void execute(String strQuery)
  throws SQLException {
    long lStart = System.currentTimeMillis();
    
    // Timing, logging and the warning check follow only a successful run. A non-SQL failure is
    // logged and rethrown wrapped in SQLException, so callers see one exception type.
    try {
      // execute
      getStatement().execute(strQuery);
      
      // LOG: message
      log(Level.FINE, LogUtil.wrapCollapsible("Query executed in " + (System.currentTimeMillis() - lStart) + " ms", StringUtil.htmlEscape(strQuery)));
      
      // check warnings
      logWarnings();      
    } catch (SQLException e) {
      // LOG: query
      log(Level.SEVERE, LogUtil.wrapCollapsible("Could not execute query", StringUtil.htmlEscape(strQuery)), e);
      // throw
      throw e;
    }
    // non-SQL exception
    catch (Exception e) {
      // LOG: query
      log(Level.SEVERE, LogUtil.wrapCollapsible("Uncaught error, could not execute query", StringUtil.htmlEscape(strQuery)), e);
      // throw
      throw new SQLException("Uncaught error, could not execute query", e);
    }
  }
  
  public ResultSet executeQuery(String strQuery)
  throws SQLException {
    long lStart = System.currentTimeMillis();
    ResultSet rset = null;
    
    try {
      // execute
      rset = getStatement().executeQuery(strQuery);
      
      // LOG: message
      log(Level.FINE, LogUtil.wrapCollapsible("Query executed in " + (System.currentTimeMillis() - lStart) + " ms", StringUtil.htmlEscape(strQuery)));
      
      // check warnings
      logWarnings();      
    } catch (SQLException e) {
      // LOG: query
      log(Level.SEVERE, LogUtil.wrapCollapsible("Could not execute query", StringUtil.htmlEscape(strQuery)), e);
      // throw
      throw e;
    } catch (Exception e) {
      // Non-SQL errors are logged and rethrown as SQL errors, as in execute, so the caller never
      // gets a null result set.
      log(Level.SEVERE, LogUtil.wrapCollapsible("Uncaught error, could not execute query", StringUtil.htmlEscape(strQuery)), e);
      throw new SQLException("Uncaught error, could not execute query", e);
    }
    // The result set stays tied to the shared statement, so running another query on this wrapper
    // or calling close ends it.
    return rset;
  }
  
  public int executeUpdate(String strQuery)
  throws SQLException {
    long lStart = System.currentTimeMillis();
    int iResult = -1;
    
    // The driver's row count is returned, and warnings are logged only after a successful update.
    try {
      // execute
      iResult = getStatement().executeUpdate(strQuery);
      
      // LOG: message
      log(Level.FINE, LogUtil.wrapCollapsible("Update query executed in " + (System.currentTimeMillis() - lStart) + " ms", StringUtil.htmlEscape(strQuery)));
      
      // check warnings
      logWarnings();
    } catch (SQLException e) {
      // LOG: query
      log(Level.SEVERE, LogUtil.wrapCollapsible("Could not execute query", StringUtil.htmlEscape(strQuery)), e);
      // throw
      throw e;
    } catch (Exception e) {
      // LOG: query
      log(Level.SEVERE, LogUtil.wrapCollapsible("Uncaught error, could not execute query", StringUtil.htmlEscape(strQuery)), e);
    }
    return iResult;
  }
  
  /**
   * The named columns' generated values can be read afterwards through getGeneratedKeys on the
   * same statement.
   */
  public int executeUpdate(String strQuery, String[] rgstrReturn)
  throws SQLException {
    long lStart = System.currentTimeMillis();
    int iRes = -1;
    
    try {
      // execute
      iRes = getStatement().executeUpdate(strQuery, rgstrReturn);
      
      // LOG: message
      log(Level.FINE, LogUtil.wrapCollapsible("Update query executed in " + (System.currentTimeMillis() - lStart) + " ms", StringUtil.htmlEscape(strQuery)));

      // check warnings
      logWarnings();      
    } catch (SQLException e) {
      // LOG: query
      log(Level.SEVERE, LogUtil.wrapCollapsible("Could not execute query", StringUtil.htmlEscape(strQuery)), e);
      // throw
      throw e;
    } catch (Exception e) {
      // LOG: query
      log(Level.SEVERE, LogUtil.wrapCollapsible("Uncaught error, could not execute query", StringUtil.htmlEscape(strQuery)), e);
    }
    return iRes;
  }
  
  protected Connection getConnection() {
    return mconn;
  }
  
  public boolean getMoreResults()
  throws SQLException {
    return getStatement().getMoreResults();
  }
  
  public ResultSet getGeneratedKeys()
  throws SQLException {
    return getStatement().getGeneratedKeys();    
  }
  
  public ResultSet getResultSet()
  throws SQLException {
    return getStatement().getResultSet();
  }
  
  private Statement getStatement() {
    // The statement is created lazily on first use; if creation fails the error is logged and
    // rethrown wrapped in an unchecked exception, and the next call retries.
    if (mstatement == null) {
      try {
        mstatement = createStatement();
      } catch (SQLException e) {
        // LOG: error
        log(Level.SEVERE, "Could not create database statement", e);
        throw new IllegalStateException("Could not create database statement", e);
      }
    }
    return mstatement;
  }

  private void log(Level level, Object... rgMessage) {
    // This instance is passed as the log decorator, together with the logger given at
    // construction.
    LogUtil.log(mlogger, this, level, rgMessage);
  }

  /**
   * Logs one WARNING entry per warning, with error code, SQL state and message separated by HTML
   * line breaks. It then recurses on getNextWarning until the chain ends with null, so a chain of
   * three warnings yields three entries.
   */
  private void logWarning(SQLWarning warning) {
    String strText = null;

    if (warning != null) {
      strText = new StringBuilder()
        .append("SQL Warning")
        .append("<br />Error Code: ").append(warning.getErrorCode())
        .append("<br />SQL State: ").append(warning.getSQLState())
        .append("<br />Message: ").append(warning.getMessage())
        .toString();

      log(Level.WARNING, strText, warning.getCause());

      logWarning(warning.getNextWarning());
    }

    strText = null;
  }

  private void logWarnings() {
    SQLWarning warning = null;

    try {
      // Warnings are read after each successful execute; a failure to read them is logged at
      // WARNING and not thrown, so it never fails the query.
      warning = getStatement().getWarnings();

      logWarning(warning);
    } catch (SQLException e) {
      log(Level.WARNING, "Could not get possible warnings from statement", e);
    }
  }
  
  public void setFetchSize(int iSize)
  throws SQLException {
    // Delegates to the lazily created statement, so setting a fetch size before any query creates
    // the statement first.
    getStatement().setFetchSize(iSize);
  }
}
