/*
 * Stores user models as versioned rows in a Derby table: every save inserts a new row, and only
 * the newest row for each USER_VCID keeps USER_VERSION_FLAG=1. saveItem first calls getItems to
 * find the current latest row, from which it derives the next version and the deleted state to
 * carry forward. It then inserts the new row and clears the flag on every lower version. getItems
 * reads only flagged rows and rebuilds each model from the stored setup XML, while deleteItem
 * marks every row of a VCID as deleted rather than removing it.
 */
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

import se.obmevo.corbit.common.CorbitUserModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.service.CorbitDBServerThread;
import se.obmevo.corbit.db.AFTDatabaseTable;
import se.obmevo.corbit.db.FTStatement;
import se.obmevo.core.LUtil;

public class FTUser extends AFTDatabaseTable
{
  /**
   * Schema version of this table; getCurrentVersion and updateTableFromVersion both return it
   * unchanged.
   */
  private static final int VERSION = 1;
  
  /**
   * Constructor
   * 
   * @param thrParent
   */
  public FTUser(CorbitDBServerThread thrParent)
  {
    super(thrParent);
  }
  
  /**
   * Doubles single quotes so the value can be placed inside an SQL string literal.
   */
  private static String escapeSQL(String strValue)
  {
    // Null stays null, and string concatenation then puts the text null into the query; for
    // example O'Hara becomes O''Hara, which the database reads back as O'Hara.
    return strValue == null ? null : strValue.replace("'", "''");
  }
  
  /**
   * Soft-deletes a user by setting USER_DELETED=1 on every row with the given VCID, the latest and
   * the older versions alike, and records strUserVCID as the changing user; returns true when at
   * least one row changed and false when the VCID matches nothing.
   */
  public boolean deleteItem(String strVCID, String strUserVCID) throws SQLException, TransformerException, IOException
  {
    String strQuery = null;
    FTStatement stmt = null;
    int iUpdateCount = 0;
    
    try
    {
      // The statement comes from the global DB server rather than from getParent(), and the
      // finally block closes it whether or not the update succeeds.
      stmt = CorbitServer.getDBServer().getStatement(CorbitDBServerThread.createLogger("Deletes item " + strVCID), true);
      
      strQuery = "UPDATE " + getSchemaAndTable()
          + " SET USER_DELETED=1, USER_CHANGE_USER_VCID='" + escapeSQL(strUserVCID) + "'"
          + " WHERE USER_VCID='" + escapeSQL(strVCID) + "'";
      
      iUpdateCount = stmt.executeUpdate(strQuery);
    }
    
    catch (SQLException e)
    {
      if (LUtil.isLogging(Level.SEVERE))
      {
        LUtil.log(Level.SEVERE, "Could not delete item<br />" + LUtil.string2safeXMLLog(strQuery), e);
      }
      
      // The failure is logged with the query text and then rethrown unchanged, so callers still
      // get the original SQLException.
      throw e;
    }
    
    finally
    {      
      if (stmt != null)
      {
        try
        {
          stmt.close();
        }
        
        catch (Exception e)
        {
          // Ignore
        }
      }
    }

    stmt = null;
    strQuery = null;
    
    if (iUpdateCount > 0)
    {
      return true;
    }
    
    return false;
  }
  
  @Override
  protected int getCurrentVersion()
  {
    return VERSION;
  }
  
  @Override
  protected List<String> getCreateTableSQL()
  {
    List<String> lstQuery = new ArrayList<String>();
    
    // USER_ID is assigned by Derby on insert and read back through the generated keys in saveItem;
    // several rows share one USER_VCID, one for each saved version.
    lstQuery.add("CREATE TABLE " + getSchemaAndTable() + "(USER_ID INT NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY,"
        + " USER_DELETED INT DEFAULT 0,"
        + " USER_VIID VARCHAR(64),"
        + " USER_VCID VARCHAR(128)," 
        + " USER_TIME_CHANGE TIMESTAMP,"
        + " USER_CHANGE_USER_VCID VARCHAR(64),"
        + " USER_VERSION INT," 
        + " USER_VERSION_FLAG INT,"
        + " USER_SETUP_XML CLOB"
        + ")"
    );
    
    // Covers the USER_VERSION_FLAG=1 condition that every getItems query starts with, and the
    // version column used by the UPDATE in saveItem.
    lstQuery.add("CREATE INDEX I_USER_VERSION ON " + 
        getSchemaAndTable() + " (USER_VERSION_FLAG, USER_VERSION)"
    );
    
    lstQuery.add("CREATE INDEX I_USER_VCID ON " + 
        getSchemaAndTable() + " (USER_VCID)"
    );
    
    lstQuery.add("CREATE INDEX I_USER_VIID ON " + 
        getSchemaAndTable() + " (USER_VIID)"
    );
            
    return lstQuery;
  }
  
  /**
   * Returns models for the rows flagged as latest, optionally narrowed by VCID and VIID; a null or
   * empty filter is not applied, and with fIgnoreDeleted=false rows marked deleted are returned
   * too. A failure of the whole query becomes an IOException, while a row that cannot be turned
   * into a model is logged and left out, so the list can be shorter than the number of matched
   * rows.
   */
  public List<CorbitUserModel> getItems(String strVCID, String strVIID, boolean fIgnoreDeleted) throws IOException
  {
    StringBuffer strQuery = null;
    FTStatement statement = null;
    ResultSet rset = null;
    CorbitUserModel data = null;
    List<CorbitUserModel> lstData = new ArrayList<CorbitUserModel>();
    
    // Create "get users" query
    strQuery = new StringBuffer("SELECT ");
    strQuery.append(" USER_ID");
    strQuery.append(", USER_DELETED");
    strQuery.append(", USER_VIID");
    strQuery.append(", USER_VCID");
    strQuery.append(", USER_TIME_CHANGE");
    strQuery.append(", USER_CHANGE_USER_VCID");
    strQuery.append(", USER_VERSION");
    strQuery.append(", USER_VERSION_FLAG");
    strQuery.append(", USER_SETUP_XML");
    strQuery.append(" FROM " + getSchemaAndTable());
    strQuery.append(" WHERE USER_VERSION_FLAG=1");
    
    if (fIgnoreDeleted)
    {
      strQuery.append(" and USER_DELETED=0");
    }
    
    if (strVCID != null && strVCID.length() > 0)
    {
      // This should contain only one user
      strQuery.append(" and USER_VCID='" + escapeSQL(strVCID) + "'");
    }
    
    if (strVIID != null && strVIID.length() > 0)
    {
      // This will contain all users that are created by VIID
      strQuery.append(" and USER_VIID='" + escapeSQL(strVIID) + "'");
    }
    
    try
    {
      // The logger name lists only the filters that were applied, for example Get user VCID-u1
      // when only a VCID is given.
      statement = getParent().getStatement(
        CorbitDBServerThread.createLogger("Get user" + 
            (strVCID != null && strVCID.length() > 0 ? " VCID-" + strVCID : "") +
            (strVIID != null && strVIID.length() > 0 ? " VIID-" + strVIID : "") ),  true
      );

      // Execute the query
      rset = statement.executeQuery(strQuery.toString());
      
      // Loop each record
      while (rset != null && rset.next())
      {
        try
        {
          // Only the database ID and the deleted flag are read from columns; the rest of the model
          // is loaded from the root element of the stored XML.
          data = new CorbitUserModel();
          
          data.setDatabaseID(rset.getInt("USER_ID"));
          data.setDatabaseDeleted(rset.getInt("USER_DELETED") == 1);
          
          data.setXML(StringUtil.getXMLRootElement(getClobText(rset.getClob("USER_SETUP_XML"))));
          
          lstData.add(data);
        }
        
        catch (Exception e)
        {
          if (getParent().isLogging(Level.SEVERE))
          {
            getParent().log(Level.SEVERE, "Could not get single item: " + rset.getString("USER_ID"), e);
          }
        }
      }
    }
    
    catch (Exception e)
    {
      if (getParent().isLogging(Level.SEVERE))
      {
        getParent().log(Level.SEVERE, "Could not get items", e);
      }
      
      throw new IOException("Could not get items", e);
    }
    
    finally
    {      
      if (statement != null)
      {
        try
        {
          statement.close();
        }
        
        catch (Exception e)
        {
          // Ignore
        }
      }
    }
    
    strQuery = null;
    statement = null;
    rset = null;
    data = null;
    
    return lstData;
  }
  
  @Override
  public String getTableName()
  {
    return "FT_USER";
  }
  
  /**
   * Stores data as a new version and returns the same object with its version, database ID and
   * modification time filled in; the incoming data.getVersion() is only a starting value and is
   * replaced before the insert.
   */
  public CorbitUserModel saveItem(CorbitUserModel data, String strUserVCID) throws SQLException, TransformerException, IOException
  {
    String strQuery = null;
    FTStatement stmt = null;
    PreparedStatement prep = null;
    ResultSet rset = null;
    Date dateSave = new Date();
    List<CorbitUserModel> lstLatest = null;
    int iVersion = data.getVersion();
    boolean fDeleted = false;
    
    try
    {
      stmt = CorbitServer.getDBServer().getStatement(CorbitDBServerThread.createLogger("Saves item " + data.getName()), true);
      
      // Get the latest version number
      lstLatest = getItems(data.getVCID(), null, false);
      // Example: with no earlier row the new version is 1; with a latest row at version 3 it is 4.
      // When each VCID has one flagged row, get(0) is that row.
      iVersion = (lstLatest.size() == 0 ? 1 : lstLatest.get(0).getVersion() + 1);
      fDeleted = (lstLatest.size() == 0 ? false : lstLatest.get(0).isDatabaseDeleted());
      data.setVersion(iVersion);
      
      // Save setup XML
      prep = stmt.getPreparedStatement(
        "INSERT INTO " + getSchemaAndTable() + 
        "(USER_DELETED" +
        ", USER_VIID" +
        ", USER_VCID" +
        ", USER_TIME_CHANGE" +
        ", USER_CHANGE_USER_VCID" + 
        ", USER_VERSION" + 
        ", USER_VERSION_FLAG" +
        ", USER_SETUP_XML)" + 
        " VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
      );
      
      // Parameter 1 repeats the previous deleted state and parameter 7 marks the new row as
      // latest, so two rows of this VCID carry the flag until the UPDATE below runs.
      stmt.setPreparedInt(1, (fDeleted ? 1 : 0));
      stmt.setPreparedString(2, data.getVIID());
      stmt.setPreparedString(3, data.getVCID());
      stmt.setPreparedString(4, getTime(dateSave));
      stmt.setPreparedString(5, strUserVCID);
      stmt.setPreparedInt(6, data.getVersion());
      stmt.setPreparedInt(7, 1);
      // The model XML is formatted and passed through LUtil.filterDBValue, then streamed into the
      // CLOB column.
      stmt.setPreparedCharacterStream(8, new StringReader(LUtil.filterDBValue(StringUtil.formatXML(data.toXML()), false, true)));
      
      stmt.executePreparedStatementUpdate();
      // Derby returns the identity USER_ID of the inserted row here; the loop copies it and the
      // save time into data.
      rset = stmt.getGeneratedKeysFromPrepared();
      
      while (rset != null && rset.next())
      {
        data.setDatabaseID(rset.getInt(1));
        data.setModificationTime(dateSave.getTime());
      }
      
      try
      {
        // If rset is null, the NullPointerException raised here is caught and ignored.
        rset.close();
      }
      
      catch (Exception e)
      {
        // Ignore
      }
      
      // Remove the earlier versions as latest id, after the insert so a failed insert keeps them
      strQuery = "UPDATE " + getSchemaAndTable() + 
      " SET USER_VERSION_FLAG=0, USER_CHANGE_USER_VCID='" + escapeSQL(strUserVCID) + "'" + 
      " WHERE USER_VCID='" + escapeSQL(data.getVCID()) + "' AND USER_VERSION<?";
      
      // The insert statement is closed before the same FTStatement prepares the UPDATE.
      prep.close();
      prep = stmt.getPreparedStatement(strQuery);
      // The placeholder is bound to the new version, so with iVersion 4 the rows at versions 1 to
      // 3 lose the flag while the row just inserted keeps it.
      prep.setInt(1, iVersion);
      prep.executeUpdate();
    }
    
    catch (SQLException e)
    {
      // Only SQLException is logged here; strQuery is still null if the failure came before the
      // UPDATE text was built.
      if (LUtil.isLogging(Level.SEVERE))
      {
        LUtil.log(Level.SEVERE, "Could not save item<br />" + LUtil.string2safeXMLLog(strQuery), e);
      }
      
      throw e;
    }
    
    finally
    {      
      if (stmt != null)
      {
        try
        {
          stmt.close();
        }
        
        catch (Exception e)
        {
          // Ignore
        }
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

  @Override
  protected int updateTableFromVersion(int iVersion, FTStatement statement) throws SQLException
  {
    // Returns VERSION for any iVersion and runs nothing on the given statement.
    return VERSION;
  }
}
