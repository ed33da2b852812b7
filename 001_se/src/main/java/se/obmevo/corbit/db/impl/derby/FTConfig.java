/*
 * Stores string settings as key/value rows in a two-column table, with each read or write getting
 * its own statement from the parent server thread and closing it in a finally block.
 * setConfigValue replaces a key by deleting its rows and then inserting the new one.
 * getConfigValue falls back to the caller's default when no row matches or the query fails. Both
 * log SQL failures at SEVERE instead of throwing them. getMajorVersion reads the version key as an
 * int.
 */
package se.obmevo.corbit.db.impl.derby;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import se.obmevo.corbit.core.service.CorbitDBServerThread;
import se.obmevo.corbit.db.AFTDatabaseTable;
import se.obmevo.corbit.db.FTStatement;

public class FTConfig
	extends AFTDatabaseTable
{
	/**
	 * Schema version reported by getCurrentVersion and returned unchanged by
	 * updateTableFromVersion.
	 */
	private static final int VERSION = 1;
	
	/** Configuration key for version, value=current database version */
	public static final String KEY_MAJOR_VERSION = "version";
	/** Configuration key for version name, value=String, user defined version name */
	public static final String KEY_VERSION_NAME = "versionName";

	public FTConfig(CorbitDBServerThread thrParent)
	{
		super(thrParent);
	}
	
	/**
	 * Doubles single quotes so the value can be used inside an SQL string literal
	 */
	private static String escapeSQLValue(final String strValue)
	{
		// Example: O'Brien becomes O''Brien, which the SQL literal reads back as O'Brien.
		return strValue == null ? null : strValue.replace("'", "''");
	}
	
	/**
	 * Gets config value
	 * 
	 * @param strKey
	 * @param strDefault
	 * @return
	 */
	public String getConfigValue(final String strKey, final String strDefault)
	{
		String strValue = strDefault;
		String strQuery = null;
		FTStatement statement = null;
		ResultSet rset = null;
		
		strQuery = "SELECT CONFIG_VALUE FROM " + getSchemaAndTable() + 
			" WHERE CONFIG_KEY='" + escapeSQLValue(strKey) + "'";
		
		try {
			statement = getParent().getStatement(CorbitDBServerThread.createLogger("Get config value " + strKey), true);
			rset = statement.executeQuery(strQuery);
			
			// If several rows share the key, the last one read wins; with no rows strDefault is
			// kept, and a NULL column replaces it with null.
			while (rset != null && rset.next()) {
				strValue = rset.getString("CONFIG_VALUE");
			}
		}
		catch (final SQLException e) {
			if (getParent().isLogging(Level.SEVERE)) {
				getParent().log(Level.SEVERE, 
					"Could not get the configuration value for key <b>" + strKey + "</b>", 
					e);
			}
		}
		finally {
			if (statement != null) {
				try {
					statement.close();
				}
				catch (final Exception e) { }
			}
		}
		
		strQuery = null;
		statement = null;
		rset = null;

		return strValue;
	}
	
	protected int getCurrentVersion()
	{
		return VERSION;
	}
	
	protected List<String> getCreateTableSQL()
	{
		final List<String> lstQuery = new ArrayList<String>();
		
		// Create table
		lstQuery.add(
			"CREATE TABLE " + getSchemaAndTable() + "(CONFIG_KEY VARCHAR(128)," + 
				" CONFIG_VALUE LONG VARCHAR)");
	
		return lstQuery;
	}
	
	public int getMajorVersion()
	{
		// A missing key or failed read gives "-1", parsed as -1; stored text that is not an
		// integer throws NumberFormatException here.
		return Integer.parseInt(getConfigValue(KEY_MAJOR_VERSION, "-1"));
	}

	public String getTableName()
	{
		return "FT_CONFIG";
	}
	
	/**
	 * Sets a configuration value
	 * @param strKey
	 * @param strValue
	 */
	public void setConfigValue(final String strKey, final String strValue)
	{
		FTStatement statement = null;
				
		try {
			statement = getParent().getStatement(CorbitDBServerThread.createLogger("Set config value " + strKey), true);
			
			// Remove old value
			statement.executeUpdate("DELETE FROM " + getSchemaAndTable() + 
				" WHERE CONFIG_KEY='" + escapeSQLValue(strKey) + "'");
			
			// Set new value
			if (strValue != null) {
				// Runs after the DELETE so a key written here has a single row; a null value skips
				// the insert and so just removes the key.
				statement.executeUpdate("INSERT INTO " + getSchemaAndTable() + 
					" (CONFIG_KEY,CONFIG_VALUE) VALUES ('" + escapeSQLValue(strKey) + "', '" + escapeSQLValue(strValue) + "')");
			}
		}
		catch (final SQLException e) {
			if (getParent().isLogging(Level.SEVERE)) {
				getParent().log(Level.SEVERE, 
					"Could not set the configuration value (" +  strValue +  
					") for key <b>" + strKey + "</b>", 
					e);
			}
		}
		finally {
			if (statement != null) {
				try {
					statement.close();
				}
				catch (final Exception e) { }
			}
		}
		
		statement = null;
	}

	/**
	 * Returns VERSION for any iVersion and runs nothing on the statement.
	 */
	protected int updateTableFromVersion(final int iVersion, final FTStatement statement)
	{
		return VERSION;
	}

}
