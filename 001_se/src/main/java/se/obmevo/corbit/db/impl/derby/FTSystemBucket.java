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

import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.service.CorbitDBServerThread;
import se.obmevo.corbit.db.AFTDatabaseTable;
import se.obmevo.corbit.db.FTStatement;
import se.obmevo.core.LUtil;

/**
 * The system bucket table stores versioned bucket setups as XML.
 *
 */
public class FTSystemBucket extends AFTDatabaseTable {

    private static final int VERSION = 1;

    /**
     * Creates an instance of the system bucket
     * @param thrParent The database server thread to use
     */
    public FTSystemBucket(CorbitDBServerThread thrParent) {
        super(thrParent);
    } /* FTSystemBucket */

    /**
     * Escapes single quotes for use inside an SQL string literal
     * @param strValue The value to escape
     * @return Returns the escaped value or NULL if the value was NULL
     */
    private static String escapeSQL(String strValue) {
        // Doubling each single quote keeps the value inside the SQL string literal; for example
        // O'Neil becomes O''Neil.
        return strValue == null ? null : strValue.replace("'", "''");
    } /* escapeSQL */
    
    /**
     * Delete an item from the table
     * @param strVCID The item ID to use
     * @param strUserVCID The user ID to use
     * @return Returns true if the item was deleted, false otherwise
     */
    public boolean deleteItem(String strVCID, String strUserVCID) throws SQLException, TransformerException, IOException {
        String strQuery = null;
        FTStatement stmt = null;
        int iUpdateCount = 0;          

        try {
            stmt = CorbitServer.getDBServer().getStatement(CorbitDBServerThread.createLogger("Deletes item " + strVCID), true);
            // This is a soft delete: rows stay in the table and only the flag and changing user
            // are set, for every version with this VCID.
            strQuery = "UPDATE " + getSchemaAndTable() + " SET SYSBUCKET_DELETED=1, SYSBUCKET_CHANGE_USER_VCID='" + escapeSQL(strUserVCID) + "' WHERE SYSBUCKET_VCID='" + escapeSQL(strVCID) + "'";
            iUpdateCount = stmt.executeUpdate(strQuery);
        } catch (SQLException e) {
            if (LUtil.isLogging(Level.SEVERE)) {
                LUtil.log(Level.SEVERE, "Could not delete item<br />" + LUtil.string2safeXMLLog(strQuery), e);
            }
            // The error is logged with the query and then rethrown so the caller still sees it.
            throw e;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        } // /try
        
        stmt = null;
        strQuery = null;

        // True when at least one row, of any version, was flagged as deleted.
        if (iUpdateCount > 0) {
            return true;
        }

        return false;
    } /* deleteItem */

    /**
     * @see se.obmevo.corbit.db.AFTDatabaseTable#getCurrentVersion()
     */
    @Override
    protected int getCurrentVersion() {
        return VERSION;
    } /* getCurrentVersion */

    /**
     * @see se.obmevo.corbit.db.AFTDatabaseTable#getCreateTableSQL()
     */
    @Override
    protected List<String> getCreateTableSQL() {
        List<String> lstQuery = new ArrayList<String>();
        lstQuery.add("CREATE TABLE " + getSchemaAndTable()
                + "("
                + "SYSBUCKET_ID INT NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY,"
                + " SYSBUCKET_DELETED INT DEFAULT 0,"
                + " SYSBUCKET_VIID VARCHAR(64),"
                + " SYSBUCKET_VCID VARCHAR(128),"
                + " SYSBUCKET_TIME_CHANGE TIMESTAMP,"
                + " SYSBUCKET_CHANGE_USER_VCID VARCHAR(64),"
                + " SYSBUCKET_VERSION INT,"
                + " SYSBUCKET_VERSION_FLAG INT,"
                + " SYSBUCKET_SETUP_XML CLOB"
                + ")");
        lstQuery.add("CREATE INDEX I_SYSBUCKET_VERSION ON " + getSchemaAndTable() + " (SYSBUCKET_VERSION_FLAG, SYSBUCKET_VERSION)");
        lstQuery.add("CREATE INDEX I_SYSBUCKET_VCID ON " + getSchemaAndTable() + " (SYSBUCKET_VCID)");
        lstQuery.add("CREATE INDEX I_SYSBUCKET_VIID ON " + getSchemaAndTable() + " (SYSBUCKET_VIID)");

        return lstQuery;
    } /* getCreateTableSQL */    

    /**
     * Get system bucket items 
     * @param strVCID The VCID to get or NULL or "" for all
     * @param strVIID The VIID to get or NULL or "" for all
     * @param fIgnoreDeleted Determines if to show deleted items or not
     * @return Returns a list of bucket items
     */
    public List<BucketModel> getItems(String strVCID, String strVIID, boolean fIgnoreDeleted) throws IOException {
        StringBuffer strQuery = null;
        FTStatement statement = null;
        ResultSet rset = null;
        BucketModel data = null;
        List<BucketModel> lstData = new ArrayList<BucketModel>();

        strQuery = new StringBuffer("SELECT ");
        strQuery.append(" SYSBUCKET_ID");
        strQuery.append(", SYSBUCKET_DELETED");
        strQuery.append(", SYSBUCKET_VIID");
        strQuery.append(", SYSBUCKET_VCID");
        strQuery.append(", SYSBUCKET_TIME_CHANGE");
        strQuery.append(", SYSBUCKET_CHANGE_USER_VCID");
        strQuery.append(", SYSBUCKET_VERSION");
        strQuery.append(", SYSBUCKET_VERSION_FLAG");
        strQuery.append(", SYSBUCKET_SETUP_XML");
        strQuery.append(" FROM ").append(getSchemaAndTable());
        // Only the current version of each item carries VERSION_FLAG 1; older versions are always
        // filtered out.
        strQuery.append(" WHERE SYSBUCKET_VERSION_FLAG=1");
        if (fIgnoreDeleted) {
            strQuery.append(" and SYSBUCKET_DELETED=0");
        }
        // NULL and "" both mean no filter on this column.
        if ((strVCID != null) && (strVCID.length() > 0)) {
            strQuery.append(" and SYSBUCKET_VCID='").append(escapeSQL(strVCID)).append("'");
        }
        if ((strVIID != null) && (strVIID.length() > 0)) {
            strQuery.append(" and SYSBUCKET_VIID='").append(escapeSQL(strVIID)).append("'");
        }
        try {
            statement = getParent().getStatement(CorbitDBServerThread.createLogger("Get system bucket" + ((strVCID != null) && (strVCID.length() > 0) ? " VCID-" + strVCID : "")
                    + ((strVIID != null) && (strVIID.length() > 0) ? " VIID-" + strVIID : "")), true);
            rset = statement.executeQuery(strQuery.toString());
            while ((rset != null) && (rset.next())) {
                // A row that fails to load, for example because its XML cannot be parsed, is
                // logged and skipped so the remaining rows are still returned.
                try {
                    data = new BucketModel();
                    data.setDatabaseID(rset.getInt("SYSBUCKET_ID"));
                    data.setDatabaseDeleted(rset.getInt("SYSBUCKET_DELETED") == 1);
                    data.setXML(StringUtil.getXMLRootElement(getClobText(rset.getClob("SYSBUCKET_SETUP_XML"))));
                    lstData.add(data);
                } catch (Exception e) {
                    if (getParent().isLogging(Level.SEVERE)) {
                        getParent().log(Level.SEVERE, "Could not get single item: " + rset.getString("SYSBUCKET_ID"), e);
                    }
                }
            } // while
        } catch (Exception e) {
            if (getParent().isLogging(Level.SEVERE)) {
                getParent().log(Level.SEVERE, "Could not get items", e);
            }
            throw new IOException("Could not get items", e);
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {
                    // ignore
                }        		
            }
        }

        strQuery = null;
        statement = null;
        rset = null;
        data = null;

        return lstData;
    } /* getItems */

    /**
     * @see se.obmevo.corbit.db.AFTDatabaseTable#getTableName()
     */
    @Override
    public String getTableName() {
        return "FT_SYSBUCKET";
    } /* getTableName */

    /**
     * Save the specified item into the table
     * @param data The bucket to save
     * @param strUserVCID The user ID to use
     * @return Returns the bucket object that were saved
     */
    public BucketModel saveItem(BucketModel data, String strUserVCID) throws SQLException, TransformerException, IOException {
        String strQuery = null;
        FTStatement stmt = null;
        PreparedStatement prep = null;
        ResultSet rset = null;
        Date dateSave = new Date();
        List<BucketModel> lstLatest = null;
        int iVersion = data.getVersion();
        boolean fDeleted = false;

        try {
            stmt = CorbitServer.getDBServer().getStatement(CorbitDBServerThread.createLogger("Saves item " + data.getName()), true);
            // step A: get the current version of the item with the same VCID
            lstLatest = getItems(data.getVCID(), null, false);
            // step B: next version; all versions belonging to VCID get VERSION_FLAG=0 after step C
            iVersion = lstLatest.size() == 0 ? 1 : (lstLatest.get(0).getVersion() + 1);
            fDeleted = lstLatest.size() == 0 ? false : lstLatest.get(0).isDatabaseDeleted();
            data.setVersion(iVersion);
            // step C: insert the latest version
            prep = stmt.getPreparedStatement("INSERT INTO " + getSchemaAndTable() + "(SYSBUCKET_DELETED"
                    + ", SYSBUCKET_VIID"
                    + ", SYSBUCKET_VCID"
                    + ", SYSBUCKET_TIME_CHANGE"
                    + ", SYSBUCKET_CHANGE_USER_VCID"
                    + ", SYSBUCKET_VERSION"
                    + ", SYSBUCKET_VERSION_FLAG"
                    + ", SYSBUCKET_SETUP_XML)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
            stmt.setPreparedInt(1, fDeleted ? 1: 0);
            stmt.setPreparedString(2, data.getVIID());
            stmt.setPreparedString(3, data.getVCID());
            stmt.setPreparedString(4, getTime(dateSave));
            stmt.setPreparedString(5, strUserVCID);
            stmt.setPreparedInt(6, data.getVersion());
            // The new row is marked as the current version.
            stmt.setPreparedInt(7, 1);
            // The XML is passed as a character stream because the column is a CLOB.
            stmt.setPreparedCharacterStream(8, new StringReader(LUtil.filterDBValue(StringUtil.formatXML(data.toXML()), false, true)));
            stmt.executePreparedStatementUpdate();
            rset = stmt.getGeneratedKeysFromPrepared();
            // The database ID and modification time are set on the passed model only when the
            // driver returns a generated key.
            while ((rset != null) && (rset.next())) {
                data.setDatabaseID(rset.getInt(1));
                data.setModificationTime(dateSave.getTime());
            } // while
            try {
                rset.close();
            } catch (Exception e) {
            }
            // Every earlier version of this VCID is demoted after the insert so that only the new
            // row keeps VERSION_FLAG 1; if the insert fails, the earlier version stays current.
            strQuery = "UPDATE " + getSchemaAndTable() + " SET SYSBUCKET_VERSION_FLAG=0, SYSBUCKET_CHANGE_USER_VCID='" + escapeSQL(strUserVCID) + "' WHERE SYSBUCKET_VCID='" + escapeSQL(data.getVCID()) + "' AND SYSBUCKET_VERSION<?";
            prep.close();
            prep = stmt.getPreparedStatement(strQuery);
            prep.setInt(1, iVersion);
            prep.executeUpdate();
        } catch (SQLException e) {
            if (LUtil.isLogging(Level.SEVERE)) {
                LUtil.log(Level.SEVERE, "Could not save item<br />" + LUtil.string2safeXMLLog(strQuery), e);
            }
            throw e;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        } // /try

        stmt = null;
        strQuery = null;
        rset = null;
        dateSave = null;
        lstLatest = null;
        prep = null;

        return data;
    } /* saveItem */

    /**
     * @see se.obmevo.corbit.db.AFTDatabaseTable#updateTableFromVersion(int, se.obmevo.corbit.db.FTStatement)
     */
    @Override
    protected int updateTableFromVersion(int iVersion, FTStatement statement) {
        return VERSION;
    } /* updateTableFromVersion */

} /* FTSystemBucket */
