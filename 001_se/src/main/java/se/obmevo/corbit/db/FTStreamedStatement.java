/*
 * Streaming variant that builds its own statement instead of using the parent's constructors. It
 * fixes the fetch size at Integer.MIN_VALUE with no query timeout, and blocks later fetch-size
 * changes.
 */
package se.obmevo.corbit.db;

import java.sql.Connection;
import java.sql.SQLException;

import se.obmevo.LogListener;

public class FTStreamedStatement extends FTStatement
{

	public FTStreamedStatement(Connection conn, LogListener logger) throws SQLException 
	{
		mstatement = conn.prepareStatement("?");
		mstatement.setFetchSize(Integer.MIN_VALUE);
		mstatement.setQueryTimeout(0);
		mlogListener = logger;
		mlCreated = System.currentTimeMillis();
	}
	
	@Override
	public void setFetchSize(int iSize) throws SQLException
	{
		// Will always be Integer.MIN_VALUE using this statement
	}
}
