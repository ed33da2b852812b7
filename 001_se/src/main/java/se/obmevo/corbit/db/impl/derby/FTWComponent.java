/*
 * Keeps workflow components as versioned rows in a Derby table, each row holding the component
 * class name and its setup XML. saveComponent reads the current latest row through getComponents,
 * inserts the next version with the deleted flag carried over, and then clears WC_VERSION_FLAG on
 * the older versions of the same WC_VCID. getComponents returns only flagged rows and builds each
 * one through the component manager from the stored class name before loading its XML.
 * deleteComponent marks all rows of a VCID as deleted rather than removing them.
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
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.service.CorbitDBServerThread;
import se.obmevo.corbit.db.AFTDatabaseTable;
import se.obmevo.corbit.db.FTStatement;
import se.obmevo.core.LUtil;

public class FTWComponent extends AFTDatabaseTable
{
  /**
   * Schema version of this table, returned unchanged by getCurrentVersion and
   * updateTableFromVersion.
   */
  private static final int VERSION = 1;
  
  /**
   * Constructor
   * 
   * @param thrParent
   */
  public FTWComponent(CorbitDBServerThread thrParent)
  {
    super(thrParent);
  }
  
  /**
   * Doubles single quotes so the value can be placed inside an SQL string literal.
   */
  private static String escapeSQL(String strValue)
  {
    // Each single quote is doubled so that it stays inside the quoted literal, for example a'b
    // becomes a''b; a null input is returned as null.
    return strValue == null ? null : strValue.replace("'", "''");
  }
  
  /**
   * Marks every row of the component VCID as deleted, including older versions, and records
   * strUserVCID as the changing user; returns true only if at least one row was updated.
   */
  public boolean deleteComponent(String strVCID, String strUserVCID) throws SQLException, TransformerException, IOException
  {
    String strQuery = null;
    FTStatement stmt = null;
    int iUpdateCount = 0;
    
    try
    {
      // The statement comes from the global DB server and is always closed in the finally block.
      stmt = CorbitServer.getDBServer().getStatement(CorbitDBServerThread.createLogger("Deletes component " + strVCID), true);
      
      strQuery = "UPDATE " + getSchemaAndTable()
          + " SET WC_DELETED=1, WC_CHANGE_USER_VCID='" + escapeSQL(strUserVCID) + "'"
          + " WHERE WC_VCID='" + escapeSQL(strVCID) + "'";
      
      iUpdateCount = stmt.executeUpdate(strQuery);
    }
    
    catch (SQLException e)
    {
      if (LUtil.isLogging(Level.SEVERE))
      {
        LUtil.log(Level.SEVERE, "Could not delete component<br />" + LUtil.string2safeXMLLog(strQuery), e);
      }
      
      // The failure is logged with the query text, and the same SQLException is then rethrown to
      // the caller.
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
  
  /**
   * Returns the latest versions of the workflow components matching the given filters.
   * 
   * @param strVCID
   * @param strVIID
   * @param lstClassID
   * @param fIgnoreDeleted
   * @return
   * @throws IOException
   */
  public List<IWComponentModel> getComponents(String strVCID, String strVIID, List<String> lstClassID, boolean fIgnoreDeleted) throws IOException
  {
    // Filters combine with AND on top of WC_VERSION_FLAG=1; a null or empty VCID, VIID or class
    // list adds no condition, so calling with all of them empty returns every latest component,
    // deleted ones included unless fIgnoreDeleted is true.
    StringBuffer strQuery = null;
    FTStatement statement = null;
    ResultSet rset = null;
    IWComponentModel data = null;
    List<IWComponentModel> lstData = new ArrayList<IWComponentModel>();
    
    // Create "get component" query
    strQuery = new StringBuffer("SELECT ");
    strQuery.append(" WC_ID");
    strQuery.append(", WC_DELETED");
    strQuery.append(", WC_VIID");
    strQuery.append(", WC_VCID");
    strQuery.append(", WC_TIME_CHANGE");
    strQuery.append(", WC_CHANGE_USER_VCID");
    strQuery.append(", WC_VERSION");
    strQuery.append(", WC_VERSION_FLAG");
    strQuery.append(", WC_CLASS");
    strQuery.append(", WC_SETUP_XML");
    strQuery.append(" FROM " + getSchemaAndTable());
    strQuery.append(" WHERE WC_VERSION_FLAG=1");
    
    if (fIgnoreDeleted)
    {
      strQuery.append(" and WC_DELETED=0");
    }
    
    if (strVCID != null && strVCID.length() > 0)
    {
      // This should contain only one component
      strQuery.append(" and WC_VCID='" + escapeSQL(strVCID) + "'");
    }
    
    if (strVIID != null && strVIID.length() > 0)
    {
      // This will contain all workflow components that are created by VIID
      strQuery.append(" and WC_VIID='" + escapeSQL(strVIID) + "'");
    }
    
    if (lstClassID != null && lstClassID.size() > 0)
    {
      // This will contain all components that match one of the class IDs
      List<String> lstEscapedClassID = new ArrayList<String>();
      for (String strClassID : lstClassID)
      {
        lstEscapedClassID.add(escapeSQL(strClassID));
      }
      
      // Each class ID is escaped and then joined inside one IN list; for example [a, b'c] produces
      // WC_CLASS in ('a','b''c').
      strQuery.append(" and WC_CLASS in ('" + StringUtil.join(lstEscapedClassID, "','") + "')");
    }
    
    try
    {
      // The logger name lists the applied filters, with class IDs joined by #, for example Get
      // components class-x#y.
      statement = getParent().getStatement(
        CorbitDBServerThread.createLogger("Get components" + 
            (strVCID != null && strVCID.length() > 0 ? " VCID-" + strVCID : "") +
            (strVIID != null && strVIID.length() > 0 ? " VIID-" + strVIID : "") +
            (lstClassID != null && lstClassID.size() > 0 ? " class-" + StringUtil.join(lstClassID, "#") : "")),  true
      );

      // Execute the query
      rset = statement.executeQuery(strQuery.toString());
      
      // Loop each record
      while (rset != null && rset.next())
      {
        try
        {
          // WC_CLASS decides which concrete component type is created; any exception while
          // creating or loading this row is logged, and the row is skipped.
          data = CorbitServer.getWComponentManager().createWComponent(rset.getString("WC_CLASS"));
          
          data.setDatabaseID(rset.getInt("WC_ID"));
          data.setDatabaseDeleted(rset.getInt("WC_DELETED") == 1);
          
          // Apart from the database ID and the deleted flag, the component state comes from the
          // root element of the stored setup XML.
          data.setXML(StringUtil.getXMLRootElement(getClobText(rset.getClob("WC_SETUP_XML"))));
          
          lstData.add(data);
        }
        
        catch (Exception e)
        {
          if (getParent().isLogging(Level.SEVERE))
          {
            getParent().log(Level.SEVERE, "Could not get single workflow component: " + rset.getString("WC_ID"), e);
          }
        }
      }
    }
    
    catch (Exception e)
    {
      if (getParent().isLogging(Level.SEVERE))
      {
        getParent().log(Level.SEVERE, "Could not get workflow components", e);
      }
      
      // Any failure outside a single row ends the whole read and is wrapped in an IOException; the
      // statement is still closed in finally.
      throw new IOException("Could not get workflow components", e);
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
  protected int getCurrentVersion()
  {
    return VERSION;
  }
  
  @Override
  protected List<String> getCreateTableSQL()
  {
    List<String> lstQuery = new ArrayList<String>();
    
    // WC_CLASS holds the class ID that getComponents passes to the component manager, so a saved
    // component can be recreated as the same type.
    lstQuery.add("CREATE TABLE " + getSchemaAndTable() + "(WC_ID INT NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY,"
        + " WC_DELETED INT DEFAULT 0,"
        + " WC_VIID VARCHAR(64),"
        + " WC_VCID VARCHAR(128)," 
        + " WC_TIME_CHANGE TIMESTAMP,"
        + " WC_CHANGE_USER_VCID VARCHAR(64),"
        + " WC_VERSION INT," 
        + " WC_VERSION_FLAG INT,"
        + " WC_CLASS VARCHAR(512),"
        + " WC_SETUP_XML CLOB"
        + ")"
    );
    
    // Covers the WC_VERSION_FLAG=1 condition used by every read and the version comparison in
    // saveComponent.
    lstQuery.add("CREATE INDEX I_WC_VERSION ON " + 
        getSchemaAndTable() + " (WC_VERSION_FLAG, WC_VERSION)"
    );
    
    lstQuery.add("CREATE INDEX I_WC_VCID ON " + 
        getSchemaAndTable() + " (WC_VCID)"
    );
    
    lstQuery.add("CREATE INDEX I_WC_VIID ON " + 
        getSchemaAndTable() + " (WC_VIID)"
    );
            
    return lstQuery;
  }
  
  @Override
  public String getTableName()
  {
    return "FT_WCOMPONENT";
  }
  
  /**
   * Saves data as a new version and returns the same object with its version, database ID and
   * modification time updated; logger and strLogID are optional and only choose how the statement
   * logs.
   */
  public IWComponentModel saveComponent(IWComponentModel data, String strUserVCID, Logger logger, String strLogID) throws SQLException, TransformerException, IOException
  {
    String strQuery = null;
    FTStatement stmt = null;
    PreparedStatement prep = null;
    ResultSet rset = null;
    Date dateSave = new Date();
    List<IWComponentModel> lstLatest = null;
    int iVersion = data.getVersion();
    boolean fDeleted = false;
    
    try
    {
      // With a caller logger the statement logs under strLogID; otherwise a new logger named after
      // the component is created.
      if (logger != null)
      {
        stmt = CorbitServer.getDBServer().getStatement(logger, strLogID, true);
      }
      
      else
      {
        stmt = CorbitServer.getDBServer().getStatement(CorbitDBServerThread.createLogger("Saves workflow component " + data.getName()), true);
      }
      
      // Get the latest version number
      lstLatest = getComponents(data.getVCID(), null, null, false);
      // Example: no existing row gives version 1, and a latest row at version 5 gives version 6.
      iVersion = (lstLatest.size() == 0 ? 1 : lstLatest.get(0).getVersion() + 1);
      fDeleted = (lstLatest.size() == 0 ? false : lstLatest.get(0).isDatabaseDeleted());
      data.setVersion(iVersion);
      
      // Save setup XML
      strQuery = "INSERT INTO " + getSchemaAndTable() + 
      "(WC_DELETED" +
      ", WC_VIID" +
      ", WC_VCID" +
      ", WC_TIME_CHANGE" +
      ", WC_CHANGE_USER_VCID" +
      ", WC_VERSION" + 
      ", WC_VERSION_FLAG" +
      ", WC_CLASS" +
      ", WC_SETUP_XML)" + 
      " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
 
      prep = stmt.getPreparedStatement(strQuery);

      // Parameter 1 carries the previous deleted state and parameter 7 flags the new row as
      // latest; until the UPDATE below runs, the older latest row is flagged as well.
      stmt.setPreparedInt(1, (fDeleted ? 1 : 0));
      stmt.setPreparedString(2, data.getVIID());
      stmt.setPreparedString(3, data.getVCID());
      stmt.setPreparedString(4, getTime(dateSave));
      stmt.setPreparedString(5, strUserVCID);
      stmt.setPreparedInt(6, data.getVersion());
      stmt.setPreparedInt(7, 1);
      // Storing the class ID lets later reads recreate the component with the same type.
      stmt.setPreparedString(8, data.getClassID());
      stmt.setPreparedCharacterStream(9, new StringReader(LUtil.filterDBValue(StringUtil.formatXML(data.toXML()), false, true)));
      
      stmt.executePreparedStatementUpdate();
      // Returns the identity WC_ID that Derby assigned to the new row; the loop copies it and the
      // save time into data.
      rset = stmt.getGeneratedKeysFromPrepared();
      
      while (rset != null && rset.next())
      {
        data.setDatabaseID(rset.getInt(1));
        data.setModificationTime(dateSave.getTime());
      }
      
      try
      {
        // A null rset throws here, and the exception is swallowed by the catch.
        rset.close();
      }
      
      catch (Exception e)
      {
        // Ignore
      }
      
      // Remove the earlier versions as latest id, after the insert so a failed insert keeps them
      strQuery = "UPDATE " + getSchemaAndTable() + 
      " SET WC_VERSION_FLAG=0, WC_CHANGE_USER_VCID='" + escapeSQL(strUserVCID) + "'" + 
      " WHERE WC_VCID='" + escapeSQL(data.getVCID()) + "' AND WC_VERSION<?";
      
      // The insert statement is closed before the same FTStatement prepares the UPDATE that
      // demotes older versions.
      prep.close();
      prep = stmt.getPreparedStatement(strQuery);
      // With iVersion 6, only rows of this VCID with versions below 6 lose the flag, so the
      // inserted row stays latest.
      prep.setInt(1, iVersion);
      prep.executeUpdate();
    }
    
    catch (SQLException e)
    {
      // Only SQLException is logged and rethrown here; IOException and TransformerException from
      // earlier calls pass through without this log entry.
      if (LUtil.isLogging(Level.SEVERE))
      {
        LUtil.log(Level.SEVERE, "Could not save workflow component<br />" + LUtil.string2safeXMLLog(strQuery), e);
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
  protected int updateTableFromVersion(int iVersion, FTStatement statement)
  {
    // Returns VERSION whatever iVersion is, without using the given statement.
    return VERSION;
  }
}
