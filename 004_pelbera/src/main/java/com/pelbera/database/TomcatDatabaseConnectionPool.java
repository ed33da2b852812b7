package com.pelbera.database;

import com.pelbera.log.ILogDecorator;
import com.pelbera.util.LogUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;

/** Database connection pool backed by the Tomcat JDBC pool. */
public class TomcatDatabaseConnectionPool implements ILogDecorator {
	
	/** Database connection pool */
	private DataSource mds;


	/**
	 * Constructor.
	 * @param prop pool properties
	 */
	public TomcatDatabaseConnectionPool(PoolProperties prop) {
		// The pool settings are fixed at construction; the data source is created once per
		// instance.
		mds = new DataSource();
		mds.setPoolProperties(prop);
		
		// Logs only the URL, never the credentials held in the properties.
		LogUtil.log(this, Level.INFO, "Database connection pool is created<br />", prop.getUrl());
	}

	/** Return a database connection from the pool */
	public Connection getConnection() throws SQLException {
		return getDataSource().getConnection();
	}

	/** Return the underlying datasource */
	public DataSource getDataSource() {
		return mds;
	}
	
	/** 
	 * Return a database statement from the pool.
	 * @param logger optional connection logger
	 * @throws SQLException database error
	 */
	public PelberaStatement getStatement(Logger logger) throws SQLException {
		PelberaStatement stmt = null;
		try {
			// The connection is borrowed from the pool; closing it is up to the code that owns the
			// returned statement.
			stmt = getStatement(getConnection(), logger);
		} catch (SQLException e) {
			// The error is logged and then rethrown, so callers still receive it.
			LogUtil.log(this, Level.SEVERE, "Could not create database statement", e);
			throw e;
		}
		return stmt;
	}

	/**
	 * Return a database statement from the pool.
	 * @param conn db connection
	 * @param logger optional connection logger
	 * @throws SQLException database error
	 */
	public PelberaStatement getStatement(Connection conn, Logger logger) throws SQLException {
		PelberaStatement stmt = null;

		// Rejects a missing or already closed connection early, so the statement is never built on
		// an unusable connection.
		if (conn == null) {
			throw new SQLException("No connection for statement");
		} else if (conn.isClosed()) {
			throw new SQLException("Connection is closed");
		}
		stmt = new PelberaStatement(conn, logger);
		
		return stmt;
	}

}
