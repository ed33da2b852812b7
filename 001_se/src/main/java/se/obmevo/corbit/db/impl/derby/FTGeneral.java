/*
 * Keeps version bookkeeping for tables in the CORBIT schema of a Derby database. initialize
 * creates the schema and the TABLE_INFO table when the metadata shows they are missing.
 * getTableVersion reads a table's recorded version, and updateTableVersion replaces it.
 * logTablesDescription reads the system catalogs and logs every CORBIT column as an HTML table.
 * Each call works through the FTStatement passed in, and SQL errors are logged rather than thrown,
 * so initialize should run before the version methods that need TABLE_INFO.
 */
package se.obmevo.corbit.db.impl.derby;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import se.obmevo.LogListener;
import se.obmevo.corbit.core.service.CorbitDBServerThread;
import se.obmevo.corbit.db.FTStatement;

public class FTGeneral{

  /**
   * Inline CSS placed on the HTML table that logTablesDescription logs.
   */
  private static final String LOG_STYLE = "color: #3c3a89;";
  /**
   * Parent server thread fixed at construction and exposed to subclasses through getParent.
   */
  private CorbitDBServerThread mthrParent;

  public FTGeneral(CorbitDBServerThread thrParent){
    mthrParent = thrParent;
  }
  
  protected CorbitDBServerThread getParent(){
    return mthrParent;
  }
  
  /**
   * Returns the version of the requested table.
   */
  public int getTableVersion(FTStatement statement, String strTableName){

    ResultSet rset = null;
    // Stays -1 when no row matches the name or when the query fails.
    int iVersion = -1;

    try{

      rset =
        statement.executeQuery(
          new StringBuilder()
            .append("SELECT TBLINFO_TABLE_VERSION FROM CORBIT.TABLE_INFO WHERE TBLINFO_TABLE_NAME='")
            .append(strTableName)
            .append("'")
            .toString());

      // If several rows share the name, the loop keeps the version from the last row read.
      while(rset.next()){
        iVersion = rset.getInt("TBLINFO_TABLE_VERSION");
      }
    }catch(SQLException e){

      if(statement != null){
        statement.doLog(
          Level.SEVERE,
          new StringBuilder("Could not get the current version of table <b>").append(strTableName).append("</b>").toString(),
          e);
      }
    }finally{

      // Any exception from closing is ignored, so it cannot replace the version being returned.
      try{rset.close();}catch(Exception e){}
    }

    rset = null;

    return iVersion;
  }

  /**
   * Initialization of the database.
   */
  public void initialize(FTStatement statement, LogListener logger){

    DatabaseMetaData dbmd = null;
    ResultSet rsetTmp = null;

    try{
      
      dbmd = statement.getConnection().getMetaData();
    }catch(SQLException e){
      
      if(logger != null && logger.isLogging(Level.SEVERE)){
        logger.log(Level.SEVERE, "Could not get connection metadata", e);
      }
    }
    
    try{
      // An empty result for the CORBIT schema pattern means the schema does not exist yet. The
      // schema must exist before TABLE_INFO can be created inside it.
      rsetTmp = dbmd.getSchemas(null, "CORBIT");

      if(!rsetTmp.next()){
        statement.executeUpdate("CREATE SCHEMA CORBIT");
      }
    }catch(SQLException e){
      
      if(logger != null && logger.isLogging(Level.SEVERE)){
        logger.log(Level.SEVERE, "Could not create schema CORBIT", e);
      }
    }

    try{

      // The same existence check is made for TABLE_INFO. The identity column numbers rows from 1
      // by itself, so inserts give only the name and the version.
      rsetTmp = dbmd.getTables(null, "CORBIT", "TABLE_INFO", null);

      if(!rsetTmp.next()){
        statement.executeUpdate("CREATE TABLE CORBIT.TABLE_INFO"
          + " (TBLINFO_ID INT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)"
          + ", TBLINFO_TABLE_NAME VARCHAR(64)"
          + ", TBLINFO_TABLE_VERSION INT"
          + ", PRIMARY KEY (TBLINFO_ID)"
          + ")");
      }

      // Only the tables result is closed here, and only when no earlier step in this block threw.
      rsetTmp.close();
    }catch(SQLException e){
      
      if(logger != null && logger.isLogging(Level.SEVERE)){
        logger.log(Level.SEVERE, "Could not create database table FTTableInfo", e);
      }
    }

    dbmd = null;
    rsetTmp = null;
  }

  /**
   * Extracts all tables and columns and logs the result.
   */
  public void logTablesDescription(FTStatement statement){

    ResultSet rset = null;
    StringBuffer strLog = new StringBuffer();

    try{

      // Joins columns to tables by table id, and tables to schemas by schema id, keeping only
      // CORBIT. Sorting by table name, then column number, lists each table's columns in their
      // declared order.
      rset = statement.executeQuery("select cast(c.columnname as varchar(20)) columnname, c.columnnumber, c.columndatatype,"
        + " t.tablename, s.schemaname"
        + " from sys.syscolumns c, sys.systables t,sys.sysschemas s"
        + " where s.schemaname='CORBIT'"
        + " and c.referenceid=t.tableid"
        + " and s.schemaid=t.schemaid"
        + " order by tablename, columnnumber");

      strLog.append("<table style=\"").append(LOG_STYLE).append("\"><tr>");
      strLog.append("<td><b>Schema</b></td>");
      strLog.append("<td><b>Table</b></td>");
      strLog.append("<td><b>Column Name</b></td>");
      strLog.append("<td><b>Data type</b></td>");
      strLog.append("</tr>");

      // Each catalog row becomes one HTML row with the schema, table, column name and data type.
      while(rset != null && rset.next()){

        strLog.append("<tr>");
        strLog.append("<td>").append(rset.getString("schemaname")).append("</td>");
        strLog.append("<td>").append(rset.getString("tablename")).append("</td>");
        strLog.append("<td>").append(rset.getString("columnname")).append("</td>");
        strLog.append("<td>").append(rset.getString("columndatatype")).append("</td>");
        strLog.append("</tr>");
      }

      strLog.append("</table>");

      if(statement != null){
        // The whole HTML table is sent as one FINER message after the "Database tables" prefix.
        statement.doLog(
          Level.FINER,
          new StringBuilder("Database tables").append(strLog.toString()).toString(),
          null);
      }
    }catch(SQLException e){

      if(statement != null){
        statement.doLog(
          Level.SEVERE,
          "Could not get the description of tables",
          e);
      }
    }finally{

      try{rset.close();}catch(Exception e){}
    }

    rset = null;
    strLog = null;
  }

  /**
   * Update table version table with the requested table.
   */
  public void updateTableVersion(FTStatement statement, String strTableName, int iVersion){

    try{

      // Deleting before inserting leaves one row per name. For example, calling this with "USERS"
      // and 3 removes every USERS row and adds one with version 3, so getTableVersion then returns
      // 3. If the insert fails after the delete, no row is left and getTableVersion returns -1.
      statement.executeUpdate(new StringBuilder()
        .append("DELETE FROM CORBIT.TABLE_INFO WHERE TBLINFO_TABLE_NAME='")
        .append(strTableName)
        .append("'")
        .toString());

      statement.executeUpdate(new StringBuilder()
        .append("INSERT INTO CORBIT.TABLE_INFO (TBLINFO_TABLE_NAME, TBLINFO_TABLE_VERSION) VALUES('")
        .append(strTableName)
        .append("', ")
        .append(iVersion)
        .append(")")
        .toString());
    }catch(SQLException e){

      if(statement != null){
        statement.doLog(
          Level.SEVERE,
          new StringBuilder("Could not update the information table about current version <b>")
            .append(iVersion)
            .append("</b>")
            .append(" for <b>")
            .append(strTableName)
            .append("</b>").toString(),
            e);
      }
    }
  }
}
