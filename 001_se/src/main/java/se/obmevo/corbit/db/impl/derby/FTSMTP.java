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

import se.obmevo.corbit.common.SMTPModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.service.CorbitDBServerThread;
import se.obmevo.corbit.db.AFTDatabaseTable;
import se.obmevo.corbit.db.FTStatement;
import se.obmevo.core.LUtil;

/**
 * <p><b>FTSMTP</b> contains functions to handle SMTP information. It also contains 
 * database functions so it can store this information in the database.</p>
 * <p>This database implementation uses the DERBY SQL specification.</p>
 * 
 * @see AFTDatabaseTable
 * @see CorbitDBServerThread
 */
public class FTSMTP extends AFTDatabaseTable {
    
    /**
     * Defines the version of this database table.
     */
    private static final int VERSION = 1;
    
    /**
     * Creates the database table object.
     *
     * @param thrParent the parent database server thread
     */
    public FTSMTP(CorbitDBServerThread thrParent) {
        super(thrParent);
    }

    /**
     * Escapes single quotes in a value that is put into an SQL string literal.
     *
     * @param strValue the value to escape, may be null
     * @return the escaped value, or null if the value was null
     */
    private static String escapeSQLValue(String strValue) {
        // Doubling each single quote keeps the value inside one SQL string literal, so O'Neil
        // becomes O''Neil. A null value is returned unchanged, and concatenating it into the query
        // yields the text 'null'.
        return strValue == null ? null : strValue.replace("'", "''");
    }

    /**
     * Marks an SMTP instance as deleted in the database table.
     * 
     * @param strVCID the item VCID to delete
     * @param strUserVCID the user deleting the item
     * @return true or false depending of the delete operation
     */
    public boolean deleteItem(String strVCID, String strUserVCID) throws SQLException, TransformerException, IOException {
        String strQuery = null;
        FTStatement stmt = null;
        int iUpdateCount = 0;
        
        try {
            // Creates the statement to use
            stmt = CorbitServer.getDBServer().getStatement(CorbitDBServerThread.createLogger("Deletes item " + strVCID), true);
            
            // Creates the query string and executes the statement
            strQuery = "UPDATE " + getSchemaAndTable() + " SET " +
                        "SMTP_DELETED" + "=1, " +
                        "SMTP_CHANGE_USER_VCID" + "='" + escapeSQLValue(strUserVCID) + "'" +
                        " WHERE " + "SMTP_VCID" + "='" + escapeSQLValue(strVCID) + "'";

            iUpdateCount = stmt.executeUpdate(strQuery);
        }
        catch(SQLException e) {
            if(LUtil.isLogging(Level.SEVERE)) {
                LUtil.log(Level.SEVERE, "Could not delete item<br />" + LUtil.string2safeXMLLog(strQuery), e);
            }
            
            // Throws the exception for the caller to process
            throw e;
        }
        finally {        
            // Tries closing the statement when done...
            if(stmt != null) {
                try { stmt.close(); } catch(Exception e) { }
            }
        }

        // Frees resources
        stmt = null;
        strQuery = null;

        // Checks if we are good or not
        if(iUpdateCount > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Gets the VERSION of this FTSMTP.
     *
     * @see se.obmevo.corbit.db.AFTDatabaseTable#getCurrentVersion()
     * @return the current version
     */
    @Override
    protected int getCurrentVersion() {
        return VERSION;
    }
    
    /**
     * Returns the database TABLE SQL for creating this database table.
     * 
     * @return the SQL to create this table
     */
    @Override
    protected List<String> getCreateTableSQL() {
        List<String> lstQuery = new ArrayList<String>();
        
        // SMTP_DELETED defaults to 0, and SMTP_VERSION_FLAG marks the current version with 1. Each
        // save adds a new row rather than updating one in place.
        lstQuery.add("CREATE TABLE " + getSchemaAndTable() + 
                    "(" +
                    "SMTP_ID" + " INT NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY," +
                    " " + "SMTP_DELETED" + " INT DEFAULT 0," + 
                    " " + "SMTP_VIID" + " VARCHAR(64)," +
                    " " + "SMTP_VCID" + " VARCHAR(128)," +
                    " " + "SMTP_TIME_CHANGE" + " TIMESTAMP," +
                    " " + "SMTP_CHANGE_USER_VCID" + " VARCHAR(64)," +
                    " " + "SMTP_VERSION" + " INT," +
                    " " + "SMTP_VERSION_FLAG" + " INT," +
                    " " + "SMTP_SETUP_XML" + " CLOB" + 
                    ")");

        // The current version index
        lstQuery.add("CREATE INDEX I_" + "SMTP_VERSION" + " ON " + getSchemaAndTable() + " (" + "SMTP_VERSION_FLAG" + ", " + "SMTP_VERSION" + ")");

        // The current VCID index
        lstQuery.add("CREATE INDEX I_" + "SMTP_VCID" + " ON " + getSchemaAndTable() + " (" + "SMTP_VCID" + ")");

        // The VIID index
        lstQuery.add("CREATE INDEX I_" + "SMTP_VIID" + " ON " + getSchemaAndTable() + " (" + "SMTP_VIID" + ")");
        
        return lstQuery;
    }
    
    /**
     * Returns list of SMTP items from the database that are becoming
     * of type SMTPModel, loading and converting each SMTP item found
     * matching the conditions and returns these SMTP objects to the caller.
     *
     * @param strVCID can be set to only return items of a certain VCID, where null or length == 0 don't care
     * @param strVIID can be set to only return items of a certain VIID, where null or length == 0 don't care
     * @param fIgnoreDeleted set to true if the result should be filtered to not include any deleted items
     * @return list with matching SMTP items
     * @exception java.io.IOException cast or convert errors
     */
    public List<SMTPModel> getItems(String strVCID, String strVIID, boolean fIgnoreDeleted) throws IOException {
        StringBuffer strQuery = null;
        FTStatement statement = null;
        java.sql.ResultSet rset = null;
        SMTPModel data = null;
        List<SMTPModel> lstData = new ArrayList<SMTPModel>();
        
        // Creates the SELECT statement
        strQuery = new StringBuffer("SELECT ")
                        .append(" " + "SMTP_ID")
                        .append(", " + "SMTP_DELETED")
                        .append(", " + "SMTP_VIID")
                        .append(", " + "SMTP_VCID")
                        .append(", " + "SMTP_TIME_CHANGE")
                        .append(", " + "SMTP_CHANGE_USER_VCID")
                        .append(", " + "SMTP_VERSION")
                        .append(", " + "SMTP_VERSION_FLAG")
                        .append(", " + "SMTP_SETUP_XML")
                        .append(" FROM ")
                        .append(getSchemaAndTable())
                        .append(" WHERE " + "SMTP_VERSION_FLAG" + "=1");

        // Adds the filter conditions
        if(fIgnoreDeleted) {
            strQuery.append(" and " + "SMTP_DELETED" + "=0");
        }
        if(strVCID != null && strVCID.length() > 0) {
            // Values are escaped because they are concatenated into quoted literals. An empty
            // string counts the same as null and adds no filter.
            strQuery.append(" and " + "SMTP_VCID" + "='" + escapeSQLValue(strVCID) + "'");
        }
        if(strVIID != null && strVIID.length() > 0) {
            strQuery.append(" and " + "SMTP_VIID" + "='" + escapeSQLValue(strVIID) + "'");
        }
        
        // Query for lookup
        try {
            // Gets the connection and creates a statement
            statement = getParent().getStatement(CorbitDBServerThread.createLogger("Get SMTP" + (strVCID != null && strVCID.length() > 0 ? " VCID-" + strVCID : "") + (strVIID != null && strVIID.length() > 0 ? " VIID-" + strVIID : "")), true);
            rset = statement.executeQuery(strQuery.toString());
            
            // Gets all rows data
            while(rset != null && rset.next()) {
                try {
                    data = new SMTPModel();
                    data.setDatabaseID(rset.getInt("SMTP_ID"));
                    data.setDatabaseDeleted(rset.getInt("SMTP_DELETED") == 1);
                    data.setXML(StringUtil.getXMLRootElement(getClobText(rset.getClob("SMTP_SETUP_XML"))));
                    lstData.add(data);
                }
                catch(Exception e) {
                    if(getParent().isLogging(Level.SEVERE)) {
                        // A row that fails to convert is logged and skipped.
                        getParent().log(Level.SEVERE, "Could not get single item: " + rset.getString("SMTP_ID"), e);
                    }
                }
            }
        }
        // An exception when getting the items is logged and rethrown
        catch(Exception e) {
            // A failed query is never taken for an empty result.
            if(getParent().isLogging(Level.SEVERE)) {
                getParent().log(Level.SEVERE, "Could not get items", e);
            }
            throw new IOException("Could not get items", e);
        }
        finally {
            //  Tries closing the statement when done...
            if(statement != null) {
                try { statement.close(); } catch(Exception e) { }
            }
        }

        // Frees resources
        strQuery = null;
        statement = null;
        rset = null;
        data = null;
        
        return lstData;
    }

    /**
     * Returns the name of the database table.
     *
     * @return the database table name
     */
    @Override
    public String getTableName() {
        return "FT_SMTP";
    }

    /**
     * Saves an SMTPModel instance that are of an SMTPModel data
     * type to the database table. The XML of the object is converted
     * to an XML string before it is inserted to the database table.
     * 
     * @param data the Model item to save
     * @param strUserVCID the user saving the model item
     * @return the updated SMTP object
     */
    public SMTPModel saveItem(SMTPModel data, String strUserVCID) throws SQLException, TransformerException, IOException {
        String strQuery = null;
        FTStatement stmt = null;
        PreparedStatement prep = null;
        java.sql.ResultSet rset = null;
        java.util.Date dateSave = new java.util.Date();
        List<SMTPModel> lstLatest = null;
        int iVersion = data.getVersion();
        boolean fDeleted = false;
        
        try {
            // Creates the statement to use
            stmt = CorbitServer.getDBServer().getStatement(CorbitDBServerThread.createLogger("Saves item " + data.getName()), true);

            // Getting latest version
            lstLatest = getItems(data.getVCID(), null, false);
            // For example, if the current version is 3 the new row becomes version 4; a VCID with
            // no rows starts at 1. The number comes from the first row returned, which relies on a
            // single current row per VCID.
            iVersion = lstLatest.size() == 0 ? 1 : lstLatest.get(0).getVersion()+1;
            fDeleted = lstLatest.size() == 0 ? false : lstLatest.get(0).isDatabaseDeleted();
            
            // Saves the version
            data.setVersion(iVersion);
            
            // Creates the query string for saving the data
            prep = stmt.getPreparedStatement("INSERT INTO " + getSchemaAndTable() + 
                                                "(" + "SMTP_DELETED" +
                                                    ", " + "SMTP_VIID" +
                                                    ", " + "SMTP_VCID" +
                                                    ", " + "SMTP_TIME_CHANGE" +
                                                    ", " + "SMTP_CHANGE_USER_VCID" +
                                                    ", " + "SMTP_VERSION" +
                                                    ", " + "SMTP_VERSION_FLAG" +
                                                    ", " + "SMTP_SETUP_XML" + ")" +
                                                " VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
                                            );

            // Setting the field values to save
            stmt.setPreparedInt(1, (fDeleted ? 1 : 0));
            stmt.setPreparedString(2, data.getVIID());
            stmt.setPreparedString(3, data.getVCID());
            stmt.setPreparedString(4, getTime(dateSave));
            stmt.setPreparedString(5, strUserVCID);
            stmt.setPreparedInt(6, data.getVersion());
            // The new row is always the current version.
            stmt.setPreparedInt(7, 1);
            stmt.setPreparedCharacterStream(8, new StringReader(LUtil.filterDBValue(StringUtil.formatXML(data.toXML()), false, true)));

            // Executes the SQL statement
            stmt.executePreparedStatementUpdate();

            // Gets the generated keys from the database to insert as the
            // ID of this record - if it is new and we does not get any
            // records it means that the item was not saved...
            rset = stmt.getGeneratedKeysFromPrepared();
            while(rset != null && rset.next()) {
                data.setDatabaseID(rset.getInt(1));
                data.setModificationTime(dateSave.getTime());
            }

            // Cleaning up after this call
            try { rset.close(); } catch(Exception e) {}

            // Here is where we set the version flag of earlier instances of this object to 0, after
            // the insert so that a failed insert keeps the earlier instance current
            strQuery = "UPDATE " + getSchemaAndTable() + " SET " + "SMTP_VERSION_FLAG" + "=0, " + "SMTP_CHANGE_USER_VCID" + "='" + escapeSQLValue(strUserVCID) + "'" + " WHERE " + "SMTP_VCID" + "='" + escapeSQLValue(data.getVCID()) + "'" + " AND " + "SMTP_VERSION" + "<?";
            prep.close();
            prep = stmt.getPreparedStatement(strQuery);
            prep.setInt(1, iVersion);
            prep.executeUpdate();
        }
        catch(SQLException e) {
            if(LUtil.isLogging(Level.SEVERE)) {
                LUtil.log(Level.SEVERE, "Could not save item<br />" + LUtil.string2safeXMLLog(strQuery), e);
            }
            
            // Throws the exception for the caller to process
            throw e;
        }
        finally {
            // Tries closing the statement when done...
            if(stmt != null) {
                try { stmt.close(); } catch(Exception e) { }
            }
        }

        // Frees resources
        stmt = null;
        strQuery = null;
        rset = null;
        dateSave = null;
        lstLatest = null;
        prep = null;
        
        return data;
    }

    /**
     * Updates this table from a previous version.
     *
     * @param iVersion is the version that this table needs to update from
     * @param statement to use when updating this table
     * @return the latest table version
     */
    @Override
    protected int updateTableFromVersion(int iVersion, FTStatement statement) {
        // Always returning the current version number
        return VERSION;
    }
    
}
