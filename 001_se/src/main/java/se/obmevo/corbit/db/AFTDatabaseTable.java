/*
 * Base for table definitions that create or migrate their own database table and share date
 * helpers. createOrUpdate compares the subclass's getCurrentVersion with the version recorded
 * through the parent thread's general handler. A value of -1 runs the subclass's create SQL, and
 * any other differing value is handed to updateTableFromVersion. After a successful create or
 * update, the resulting version is written back through the same handler. SQL errors are logged to
 * both the statement and the listener rather than thrown. Date and timestamp text use per-thread
 * SimpleDateFormat instances.
 */
package se.obmevo.corbit.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import se.obmevo.LogListener;
import se.obmevo.corbit.core.service.CorbitDBServerThread;

public abstract class AFTDatabaseTable 
{

	/**
	 * SimpleDateFormat is not thread-safe, so each thread has its own instances.
	 */
	protected static final ThreadLocal<SimpleDateFormat> mdfDate = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));
	/**
	 * Same per-thread scheme for full timestamps; the pattern has no milliseconds, so getTime
	 * followed by parseTime round-trips only to the second.
	 */
	protected static final ThreadLocal<SimpleDateFormat> mdfTimestamp = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	
	private CorbitDBServerThread mthrParent;
			
	public AFTDatabaseTable(CorbitDBServerThread thrParent)
	{
		mthrParent = thrParent;
	}

	public void createOrUpdate(FTStatement statement, LogListener logger)
	{
		int iVersionCurrent = getCurrentVersion();
		int iVersionDB = getRunningVersion(statement);
		
		if (logger != null && logger.isLogging(Level.INFO))
		{
			logger.log(Level.INFO, "Comparing table " +getTableName() + ", existing version: " +iVersionDB + ", source version: " + iVersionCurrent);
		}
		
		// A running version of -1 takes the creation path; any other value that differs from the
		// source version goes to migration, and equal versions do nothing.
		if (iVersionDB == -1)
		{
			try
			{
				if (createTable(statement))
				{
					if (logger != null && logger.isLogging(Level.INFO))
						logger.log(Level.INFO, "Created table " + getTableName());
					// The version is recorded only after every create statement has run, so a
					// failure part way through leaves the version unrecorded.
					updateVersionInfo(iVersionCurrent, statement);
				}
				else
					if (logger != null && logger.isLogging(Level.SEVERE))
						logger.log(Level.SEVERE, "Could not create table " + getTableName());
			}
			catch (SQLException e)
			{
				if (statement!=null)
				{
					statement.doLog(Level.SEVERE, "Could not fully create the table <b>" +getTableName()+"</b>", e);
				}
				if (logger != null)
					logger.log(Level.SEVERE, "Could not fully create the table <b>" +getTableName()+"</b>", e);
			}
		}
		else if (iVersionDB != iVersionCurrent)
		{
			try
			{
				// The subclass returns the version it actually reached, and that value is recorded
				// in place of getCurrentVersion.
				iVersionCurrent = updateTableFromVersion(iVersionDB, statement);
				updateVersionInfo(iVersionCurrent, statement);
				if (logger != null && logger.isLogging(Level.INFO))
					logger.log(Level.INFO, "Updated table " + getTableName());
			}
			catch (SQLException e)
			{
				if (statement != null)
				{
					statement.doLog(Level.SEVERE, "Could not update the table <b>" +getTableName()+"</b>", e);
				}
				if (logger != null && logger.isLogging(Level.SEVERE))
					logger.log(Level.SEVERE, "Could not update the table <b>" +getTableName()+"</b>", e);
			}
		}
	}
	
	/**
	 * Runs each statement from getCreateTableSQL in list order on the same statement; the first
	 * SQLException stops the loop and propagates to createOrUpdate.
	 */
	private boolean createTable(FTStatement statement) throws SQLException
	{
		List<String> lstQuery = getCreateTableSQL();
		boolean fCreated = false;
		for (String strQuery : lstQuery)
			statement.execute(strQuery);
		fCreated = true;
		lstQuery = null;
		return fCreated;
	}
	
	/**
	 * Reads the whole CLOB through its character stream in 8192-character chunks into one string;
	 * null input gives null, and read errors reach the caller.
	 */
	protected String getClobText(Clob clob) throws IOException, SQLException
	{
		if (clob == null)
			return null;
		StringBuilder sb = new StringBuilder();
        try 
        {
	            BufferedReader br = new BufferedReader(clob.getCharacterStream());
	            char[] buf = new char[8192];
	            int n;
	            while((n=br.read(buf))!= -1){
	                sb.append(buf, 0, n);
	            }
	            br.close();
        }
        catch ( SQLException | IOException e){ throw e; }
        return sb.toString();
	}
	
	
	protected abstract List<String> getCreateTableSQL();	
	
	protected String getCurrentDate()
	{
		return getDate(new Date());
	}

	protected String getCurrentTime()
	{
		return getTime(new Date());
	}
	
	protected abstract int getCurrentVersion();
	
	protected String getDate(Date time)
	{
		return mdfDate.get().format(time);
	}
	/**
	 * @return the parent
	 */
	public CorbitDBServerThread getParent() 
	{
		return mthrParent;
	}
	
	/**
	 * The version is looked up by table name alone, without the schema prefix.
	 */
	protected int getRunningVersion(FTStatement statement)
	{
		
		return getParent().getHandlerGeneral().getTableVersion(statement, getTableName());
	}
	
	public abstract String getTableName();
	
	protected String getTime(Date time)
	{
		return mdfTimestamp.get().format(time);
	}
	
	/**
	 * Prefixes the fixed CORBIT schema, so a table named X gives CORBIT.X.
	 */
	public String getSchemaAndTable()
	{
		return "CORBIT." +getTableName();
	}
	
	public void initiate()
	{
		
	}
	
	/**
	 * Returns null instead of throwing when the text is null or does not parse as yyyy-MM-dd.
	 */
	protected Date parseDate(String strDate)
	{
		if (strDate == null || strDate.length() < 0)
			return null;
		try
		{
			return mdfDate.get().parse(strDate);
		}
		catch (ParseException ex)
		{
			return null;
		}
	}

	protected Date parseTime(String strTimestamp)
	{
		if (strTimestamp == null || strTimestamp.length() < 0)
			return null;
		try
		{
			return mdfTimestamp.get().parse(strTimestamp);
		}
		catch (ParseException ex)
		{
			return null;
		}
	}

	/**
	 * Subclasses migrate from the given running version and return the version now in place;
	 * throwing SQLException leaves the stored version unchanged.
	 */
	protected abstract int updateTableFromVersion(int iVersion, FTStatement statement) throws SQLException;
	
	private void updateVersionInfo(int iVersion, FTStatement statement)
	{
		getParent().getHandlerGeneral().updateTableVersion(statement, getTableName(), iVersion);
	}
}
