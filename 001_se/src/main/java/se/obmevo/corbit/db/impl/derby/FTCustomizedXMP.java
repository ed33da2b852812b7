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

import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.service.CorbitDBServerThread;
import se.obmevo.corbit.db.AFTDatabaseTable;
import se.obmevo.corbit.db.FTStatement;
import se.obmevo.core.LUtil;

/**
 * Handles database actions for customized XMP items<br />
 * Every save stores a new version of the item
 */
public class FTCustomizedXMP
	extends AFTDatabaseTable
{
	/**
	 * Schema version of this table; updateTableFromVersion has nothing to migrate from.
	 */
	private static final int VERSION = 1;

	public FTCustomizedXMP(final CorbitDBServerThread thrParent)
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
	 * Marks all versions of an XMP item as deleted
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
			strQuery = "UPDATE " + getSchemaAndTable() + " SET XMP_DELETED=1, XMP_CHANGE_USER_VCID='" + 
								escapeSQLValue(strUserVCID) + "' WHERE XMP_VCID='" + escapeSQLValue(strVCID) + "'";
	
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
	 * XMP_VERSION_FLAG=1 marks the current version of each VCID. saveItem clears it on older rows
	 * after inserting.
	 */
	protected List<String> getCreateTableSQL()
	{
		final List<String> lstQuery = new ArrayList<String>();
		
		// Create table
		lstQuery
			.add("CREATE TABLE " + getSchemaAndTable() +
				"(XMP_ID INT NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY," +
				" XMP_DELETED INT DEFAULT 0," + 
				" XMP_VIID VARCHAR(64)," +
				" XMP_VCID VARCHAR(128)," +
				" XMP_TIME_CHANGE TIMESTAMP," +
				" XMP_CHANGE_USER_VCID VARCHAR(64)," +
				" XMP_VERSION INT," +
				" XMP_VERSION_FLAG INT," +
				" XMP_SETUP_XML CLOB" +
				")");
		
		
		// Create some indexes
		
		lstQuery.add(
			"CREATE INDEX I_XMP_VERSION ON " + getSchemaAndTable() + " (XMP_VERSION_FLAG, XMP_VERSION)");
		
		// Supports the per-item lookups by VCID done by deleteItem, getItems and saveItem.
		lstQuery.add(
			"CREATE INDEX I_XMP_VCID ON " + getSchemaAndTable() + " (XMP_VCID)");

		lstQuery.add(
			"CREATE INDEX I_XMP_VIID ON " + getSchemaAndTable() + " (XMP_VIID)");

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
	public List<XMPModel> getItems(
		final String strVCID, 
		final String strVIID,
		final boolean fIgnoreDeleted)
		throws IOException
    {
		StringBuffer strQuery = null;
		FTStatement statement = null;
		ResultSet rset = null;
		XMPModel data = null;
		final List<XMPModel> lstData = new ArrayList<XMPModel>();
		
		// Only rows with the current-version flag are read, so each VCID should appear once.
		strQuery = new StringBuffer("SELECT ")
			.append( " XMP_ID")
			.append( ", XMP_DELETED")
			.append( ", XMP_VIID")
			.append( ", XMP_VCID")
			.append( ", XMP_TIME_CHANGE")
			.append( ", XMP_CHANGE_USER_VCID")
			.append( ", XMP_VERSION")
			.append( ", XMP_VERSION_FLAG")
			.append( ", XMP_SETUP_XML")
			.append(" FROM ")
			.append( getSchemaAndTable())
			.append( " WHERE XMP_VERSION_FLAG=1");
		
		// When true, rows marked deleted are skipped. saveItem passes false so it can carry the
		// deleted flag forward.
		if (fIgnoreDeleted) {
			strQuery.append(" and XMP_DELETED=0");
		}			
		
		// Null or empty filters are left out, so passing both as null returns every current item.
		if (strVCID != null && strVCID.length() > 0) {
			strQuery.append(" and XMP_VCID='" + escapeSQLValue(strVCID) + "'");
		}

		if (strVIID != null && strVIID.length() > 0) {
			strQuery.append(" and XMP_VIID='" + escapeSQLValue(strVIID) + "'");
		}
		
		try {
			statement = getParent().getStatement(
				CorbitDBServerThread.createLogger("Get custom XMP" + 
					((strVCID != null && strVCID.length() > 0) ? " VCID-" + strVCID : "") +
					((strVIID != null && strVIID.length() > 0) ? " VIID-" + strVIID : "")),
				true);			
			rset = statement.executeQuery(strQuery.toString());
			
			// A row that fails to convert is logged and skipped, and the rest are still returned.
			while (rset != null && rset.next()) {
				
				try {
					data = new XMPModel();
					data.setDatabaseID(rset.getInt("XMP_ID"));
					// Only ID, deleted flag and XML are read from the row. The other model fields
					// come from setXML.
					data.setDatabaseDeleted(rset.getInt("XMP_DELETED") == 1);
					data.setXML(StringUtil.getXMLRootElement(getClobText(rset.getClob("XMP_SETUP_XML"))));
					
					lstData.add(data);
				}
				catch (final Exception e) {
					if (getParent().isLogging(Level.SEVERE)) {
						getParent().log(Level.SEVERE, 
							"Could not get single item: " + rset.getString("XMP_ID"), 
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
		return "FT_CUSTOMIZED_XMP";
	}
	
	/**
	 * Saves an item to the database
	 * @param data
	 * @param strUserVCID
	 * @return Returns updated customized xmp item
	 */
	public XMPModel saveItem(final XMPModel data, final String strUserVCID)
		throws SQLException, TransformerException, IOException
	{
		String strQuery = null;
		FTStatement stmt = null;
		PreparedStatement prep = null;
		ResultSet rset = null;
		Date dateSave = new Date();
		List<XMPModel> lstLatest = null;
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
					"(XMP_DELETED" +
					", XMP_VIID" +
					", XMP_VCID" +
					", XMP_TIME_CHANGE" +
					", XMP_CHANGE_USER_VCID" +
					", XMP_VERSION" +
					", XMP_VERSION_FLAG" +
					", XMP_SETUP_XML)" +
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
			
			// Takes the identity value generated for XMP_ID. With no key returned, the database ID
			// is left unchanged.
			while (rset != null && rset.next()) {
				data.setDatabaseID(rset.getInt(1));
				data.setModificationTime(dateSave.getTime());
			}
			
			try {
				rset.close();
			}
			catch (final Exception e3) { }		

			// All earlier rows lose the current flag after the insert, so only the new row keeps
			// flag 1.
			strQuery = "UPDATE " + getSchemaAndTable() + " SET XMP_VERSION_FLAG=0, XMP_CHANGE_USER_VCID='" + 
								escapeSQLValue(strUserVCID) + 
								"' WHERE XMP_VCID='" + escapeSQLValue(data.getVCID()) + "' AND XMP_VERSION<?";
	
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
