package com.pelbera.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * Statement that streams its results: forward-only, read-only, with the fetch
 * size fixed at Integer.MIN_VALUE.
 */
public class PelberaStreamedStatement extends PelberaStatement {
  public PelberaStreamedStatement(Connection conn, Logger logger)
  throws SQLException {
    super(conn, logger);
  }
  
  @Override
  protected Statement createStatement()
  throws SQLException {
    // Forward-only, read-only mode together with a fetch size of Integer.MIN_VALUE asks a driver
    // such as MySQL Connector/J to stream rows one by one instead of buffering the whole result.
    Statement statement = getConnection().createStatement(
      ResultSet.TYPE_FORWARD_ONLY, 
      ResultSet.CONCUR_READ_ONLY);
    statement.setFetchSize(Integer.MIN_VALUE);
    statement.setQueryTimeout(0);
    return statement;
  }

  /**
   * Deliberately a no-op; calling the superclass here would replace the streaming fetch size.
   */
  @Override
  public void setFetchSize(int iSize)
  throws SQLException {
    // streaming statements must have their fetch size set to Integer.MIN_VALUE
    // when creating the statement, so this method is overridden so that that 
    // won't be overwritten. 
  }
}
