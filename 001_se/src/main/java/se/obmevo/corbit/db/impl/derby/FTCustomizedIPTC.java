package se.obmevo.corbit.db.impl.derby;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.IPTCModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.service.CorbitDBServerThread;
import se.obmevo.corbit.db.AFTDatabaseTable;
import se.obmevo.corbit.db.FTStatement;
import se.obmevo.core.LUtil;

/**
 * Handles database actions for customized IPTC items<br />
 * Every save stores a new version of the item
 */
public class FTCustomizedIPTC
	extends AFTDatabaseTable
{
	/**
	 * Schema version of this table; updateTableFromVersion has nothing to migrate from.
	 */
	private static final int VERSION = 1;

	public FTCustomizedIPTC(final CorbitDBServerThread thrParent)
	{
		super(thrParent);
	}
	
	/**
	 * Doubles single quotes so the value can be used inside an SQL string literal
	 */
	private static String escapeSQLValue(final String strValue)
	{
		// Null passes through unchanged.
		return strValue == null ? null : strValue.replace("'", "''");
	}
	
	/**
	 * Marks all versions of an IPTC item as deleted
	 * @param strVCID
	 * @param strUserVCID
	 * @return Returns true if any row was updated
	 */
	public boolean deleteItem(final String strVCID, final String strUserVCID)
		throws SQLException, TransformerException, IOException
	{
		// Declared outside the try so the catch block can log the failing query.
		String strQuery = null;
		FTStatement stmt = null;
		int iUpdateCount = 0;

		try {
			// Set the deleted flag on every version of the item
			stmt = CorbitServer.getDBServer().
				getStatement(CorbitDBServerThread.createLogger("Deletes item " + strVCID), true);

			// Affects every stored version of the item, not only the current one. The rows are
			// flagged, not removed.
			strQuery = "UPDATE " + getSchemaAndTable() + " SET IPTC_DELETED=1, IPTC_CHANGE_USER_VCID='" + 
								escapeSQLValue(strUserVCID) + "' " + " WHERE IPTC_VCID='" + escapeSQLValue(strVCID) + "'";
	
			iUpdateCount = stmt.executeUpdate(strQuery);
		}
		catch (final SQLException e) {
			if (LUtil.isLogging(Level.SEVERE)) {
				LUtil.log(Level.SEVERE, 
					"Could not delete item<br />" + LUtil.string2safeXMLLog(strQuery),
					e);
			}
			// Unlike getItems, SQL errors are rethrown here after logging.
			throw e;
		}
		finally {
			if (stmt != null) {
				try {
					stmt.close();				
				}
				catch (final Exception e2) { }
			}
		}
		
		stmt = null;
		strQuery = null;

		// Returns false when no row exists for the VCID.
		if (iUpdateCount > 0) {
			return true;
		}

		return false;
	}
	
	protected int getCurrentVersion()
	{
		return VERSION;
	}
	
	/**
	 * IPTC_VERSION_FLAG=1 marks the current version of each VCID. saveItem clears it on older rows
	 * after inserting a new one.
	 */
	protected List<String> getCreateTableSQL()
	{
		final List<String> lstQuery = new ArrayList<String>();
		
		// Create table
		lstQuery
			.add("CREATE TABLE " + getSchemaAndTable() +
				"(IPTC_ID INT NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY," +
				" IPTC_DELETED INT DEFAULT 0," + 
				" IPTC_VIID VARCHAR(64)," +
				" IPTC_VCID VARCHAR(128)," +
				" IPTC_TIME_CHANGE TIMESTAMP," +
				" IPTC_CHANGE_USER_VCID VARCHAR(64)," +
				" IPTC_VERSION INT," +
				" IPTC_VERSION_FLAG INT," +
				" IPTC_SETUP_XML CLOB" +
				")");
		
		
		// Create some indexes
		
		lstQuery.add(
			"CREATE INDEX I_IPTC_VERSION ON " + getSchemaAndTable() + " (IPTC_VERSION_FLAG, IPTC_VERSION)");
		
		// Supports the per-item lookups by VCID done by deleteItem, getItems and saveItem.
		lstQuery.add(
			"CREATE INDEX I_IPTC_VCID ON " + getSchemaAndTable() + " (IPTC_VCID)");

		lstQuery.add(
			"CREATE INDEX I_IPTC_VIID ON " + getSchemaAndTable() + " (IPTC_VIID)");

		return lstQuery;
	}
	
	/**
	 * Get items from database - only latest version of item
	 * @param strVCID Vendor Container ID - if not null only items with this vendor
	 * container ID will be fetched
	 * @param strVIID Vendor Item ID - if not null only items with this vendor item 
	 * ID will be fetched
	 * @param fIgnoreDeleted Defines if deleted items should be included or not
	 */
	public List<IPTCModel> getItems(
		final String strVCID, 
		final String strVIID,
		final boolean fIgnoreDeleted)
		throws IOException
    {
		StringBuffer strQuery = null;
		FTStatement statement = null;
		ResultSet rset = null;
		IPTCModel data = null;
		final List<IPTCModel> lstData = new ArrayList<IPTCModel>();
		
		// Only rows with the current-version flag are read, so each VCID should appear once.
		strQuery = new StringBuffer("SELECT ")
			.append( " IPTC_ID")
			.append( ", IPTC_DELETED")
			.append( ", IPTC_VIID")
			.append( ", IPTC_VCID")
			.append( ", IPTC_TIME_CHANGE")
			.append( ", IPTC_CHANGE_USER_VCID")
			.append( ", IPTC_VERSION")
			.append( ", IPTC_VERSION_FLAG")
			.append( ", IPTC_SETUP_XML")
			.append(" FROM ")
			.append( getSchemaAndTable())
			.append( " WHERE IPTC_VERSION_FLAG=1");
		
		// When true, rows marked deleted are skipped. saveItem passes false so it can carry the
		// deleted flag forward.
		if (fIgnoreDeleted) {
			strQuery.append(" and IPTC_DELETED=0");
		}			
		
		// Null or empty filters are left out, so passing both as null returns every current item.
		if (strVCID != null && strVCID.length() > 0) {
			strQuery.append(" and IPTC_VCID='" + escapeSQLValue(strVCID) + "'");
		}

		if (strVIID != null && strVIID.length() > 0) {
			strQuery.append(" and IPTC_VIID='" + escapeSQLValue(strVIID) + "'");
		}
		
		try {
			statement = getParent().getStatement(
				CorbitDBServerThread.createLogger("Get custom IPTC" + 
					((strVCID != null && strVCID.length() > 0) ? " VCID-" + strVCID : "") +
					((strVIID != null && strVIID.length() > 0) ? " VIID-" + strVIID : "")),
				true);			
			rset = statement.executeQuery(strQuery.toString());
			
			// A row that fails to convert is logged and skipped, and the rest are still returned.
			while (rset != null && rset.next()) {
				
				try {
					data = new IPTCModel();
					data.setDatabaseID(rset.getInt("IPTC_ID"));
					// Only ID, deleted flag and XML are read from the row. The other model fields
					// come from setXML.
					data.setDatabaseDeleted(rset.getInt("IPTC_DELETED") == 1);
					data.setXML(StringUtil.getXMLRootElement(getClobText(rset.getClob("IPTC_SETUP_XML"))));
					
					lstData.add(data);
				}
				catch (final Exception e) {
					if (getParent().isLogging(Level.SEVERE)) {
						getParent().log(Level.SEVERE, 
							"Could not get single item: " + rset.getString("IPTC_ID"), 
							e);
					}
				}
			}
		}
		catch (final Exception e) {
			// Query errors are logged and rethrown, so a failed query is never taken for an empty result.
			if (getParent().isLogging(Level.SEVERE)) {
				getParent().log(Level.SEVERE, 
					"Could not get items", 
					e);
			}
			throw new IOException("Could not get items", e);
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
		data = null;
		
		return lstData;
	}

	public String getTableName()
	{
		return "FT_CUSTOMIZED_IPTC";
	}
	
	/**
	 * Saves an item to the database
	 * @param data
	 * @param strUserVCID
	 * @return Returns updated customized IPTC item
	 */
	public IPTCModel saveItem(final IPTCModel data, final String strUserVCID)
		throws SQLException, TransformerException, IOException
	{
		String strQuery = null;
		FTStatement stmt = null;
		PreparedStatement prep = null;
		ResultSet rset = null;
		Date dateSave = new Date();
		List<IPTCModel> lstLatest = null;
		// Replaced below by the stored version plus one. The caller's version is not used.
		int iVersion = data.getVersion();
		boolean fDeleted = false;

		try {
			/**
			 * - Fetch old item
			 * - Increase version number with one
			 * - Set current version flag => true
			 * - Set old item version flag => false
			 */
			stmt = CorbitServer.getDBServer().
				getStatement(CorbitDBServerThread.createLogger("Saves item " + data.getName()), true);

			// Reads the current version, including deleted items, before the old rows are
			// unflagged.
			lstLatest = getItems(data.getVCID(), null, false);
				
			// Example: a stored current version of 3 makes this save version 4. With no earlier
			// row it starts at 1.
			iVersion = lstLatest.size() == 0 ? 1 : lstLatest.get(0).getVersion() + 1;
			// A new version of a deleted item stays deleted.
			fDeleted = lstLatest.size() == 0 ? false : lstLatest.get(0).isDatabaseDeleted();
			data.setVersion(iVersion);
						
			prep = stmt.getPreparedStatement(
				"INSERT INTO " + getSchemaAndTable() + 
					"(IPTC_DELETED" +
					", IPTC_VIID" +
					", IPTC_VCID" +
					", IPTC_TIME_CHANGE" +
					", IPTC_CHANGE_USER_VCID" +
					", IPTC_VERSION" +
					", IPTC_VERSION_FLAG" +
					", IPTC_SETUP_XML)" +
					" VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
				
			// Parameter indexes 1 to 8 must follow the column order in the INSERT above.
			stmt.setPreparedInt(1, fDeleted ? 1 : 0);
			stmt.setPreparedString(2, data.getVIID());
			stmt.setPreparedString(3, data.getVCID());
			stmt.setPreparedString(4, getTime(dateSave));
			stmt.setPreparedString(5, strUserVCID);
			stmt.setPreparedInt(6, data.getVersion());
			// Marks the new row as the current version.
			stmt.setPreparedInt(7, 1);
			stmt.setPreparedCharacterStream(8, new StringReader(
				LUtil.filterDBValue(StringUtil.formatXML(data.toXML()), false, true)));
			
			stmt.executePreparedStatementUpdate();

			rset = stmt.getGeneratedKeysFromPrepared();
			
			// Takes the identity value generated for IPTC_ID. With no key returned, the database
			// ID is left unchanged.
			while (rset != null && rset.next()) {
				data.setDatabaseID(rset.getInt(1));
				data.setModificationTime(dateSave.getTime());
			}
			
			try {
				rset.close();
			}
			catch (final Exception e3) { }		

			// All earlier rows lose the current flag after the insert, so only the new row keeps
			// flag 1 and a failed insert leaves the earlier row current.
			strQuery = "UPDATE " + getSchemaAndTable() + " SET IPTC_VERSION_FLAG=0, IPTC_CHANGE_USER_VCID='" + 
								escapeSQLValue(strUserVCID) + 
								"' WHERE IPTC_VCID='" + escapeSQLValue(data.getVCID()) + "' AND IPTC_VERSION<?";
	
			prep.close();
			prep = stmt.getPreparedStatement(strQuery);
			prep.setInt(1, iVersion);
			prep.executeUpdate();
		}
		catch (final SQLException e) {
			if (LUtil.isLogging(Level.SEVERE)) {
				LUtil.log(Level.SEVERE, 
					"Could not save item<br />" + LUtil.string2safeXMLLog(strQuery),
					e);
			}
			// Rethrown after logging. A failed insert leaves the earlier row flagged as current.
			throw e;
		}
		finally {
			if (stmt != null) {
				try {
					stmt.close();				
				}
				catch (final Exception e2) { }
			}
		}
		
		stmt = null;
		strQuery = null;
		rset = null;
		dateSave = null;
		lstLatest = null;
		prep = null;
		
		return data;
	}
	
	/**
	 * Only version 1 exists, so no migration is performed.
	 */
	protected int updateTableFromVersion(final int iVersion, final FTStatement statement)
	{
		return VERSION;
	}
}
