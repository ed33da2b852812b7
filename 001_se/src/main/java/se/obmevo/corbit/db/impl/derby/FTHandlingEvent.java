package se.obmevo.corbit.db.impl.derby;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import se.obmevo.LogListener;
import se.obmevo.corbit.common.HandlingEvent;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.core.service.CorbitDBServerThread;
import se.obmevo.corbit.core.util.LogLogger;
import se.obmevo.corbit.db.AFTDatabaseTable;
import se.obmevo.corbit.db.FTStatement;
import se.obmevo.core.LUtil;

/**
 * <p><b>FTHandlingEvent</b> contains database functions to handle dinamic workflow
 * handling events, that is, event objects setup to a handling of an object.</p>
 * 
 * @see AFTDatabaseTable
 * @see CorbitDBServerThread
 */
public class FTHandlingEvent extends AFTDatabaseTable {
    
    /**
     * Defines the version of this database table.
     */
    private static final int VERSION = 1;
    
    /**
     * Creates the database table object.
     *
     * @param thrParent the parent database server thread
     */
    public FTHandlingEvent(CorbitDBServerThread thrParent) {
        super(thrParent);
    }
    
    /**
     * Adds an event to the database.
     * 
     * @param handler the parent handler
     * @param event the event to add
     * @param logger the logger
     */
    public void addEvent(HandlingModel handler, HandlingEvent event, LogListener logger) {
        FTStatement stmt = null;
        PreparedStatement prep = null;

        try {
            // A logger is created only when none is given, and the second argument is true only in
            // that case, so the statement owns a logger it made itself but not one passed in by
            // the caller.
            stmt = getParent().getStatement(logger == null ? CorbitDBServerThread.createLogger("Event added - " + handler.getObjectID()) : logger, logger == null);
            prep = stmt.getPreparedStatement("INSERT INTO " + getSchemaAndTable() + " (" + "HANDLINGEVENT_HANDLING_ID" + ", " + "HANDLINGEVENT_SETUP_XML" + ") VALUES (?,?)");
            stmt.setPreparedInt(1, handler.getDatabaseID());
            // The XML is formatted and then filtered before it is streamed in as a character
            // stream, because the CLOB column takes text of any length that a plain string
            // parameter might not hold.
            stmt.setPreparedCharacterStream(2, new StringReader(LUtil.filterDBValue(StringUtil.formatXML(event.toXML()), false, true)));
            // Failures are logged and swallowed, so the caller never learns whether the row was
            // inserted.
            stmt.executePreparedStatementUpdate();
        }
        catch(SQLException | TransformerException | IOException e) {
            if(LUtil.isLogging(Level.SEVERE)) {
                LUtil.log(Level.SEVERE, "Error when inserting handling event on handler " + handler.getObjectInfoHTML(), e);
            }
        }
        finally {
            // Tries closing the statement when done...
            if(stmt != null) {
                // Closing errors are ignored so that they cannot hide the insert result or an
                // exception already logged.
                try { stmt.close(); } catch(Exception e) { }
            }
        }

        // Frees resources
        stmt = null;
        prep = null;
    }
    
    /**
     * Gets the VERSION of this FTHandlingEvent.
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
        
        // The handling ID column is nullable and the setup XML is kept as a CLOB, so an event
        // stores its whole setup as one XML document.
        lstQuery.add("CREATE TABLE " + getSchemaAndTable() + 
                    "(" +
                    "HANDLINGEVENT_ID" + " INT NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"+
                    ", " + "HANDLINGEVENT_HANDLING_ID" + " INT"+
                    ", " + "HANDLINGEVENT_SETUP_XML" + " CLOB"+
                    ")");

        // This must run after the CREATE TABLE, and FT_HANDLING must already exist. ON DELETE
        // CASCADE removes a handling's events when that handling row is deleted.
        lstQuery.add("ALTER TABLE " + getSchemaAndTable() + " ADD CONSTRAINT FK_HANDLINGEVENT_HANDLING_ID FOREIGN KEY (" + "HANDLINGEVENT_HANDLING_ID" + ") REFERENCES " + "CORBIT" + "." + "FT_HANDLING" + "(" + "HANDLING_ID" + ") ON DELETE CASCADE");

        return lstQuery;
    }
    
    /**
     * Returns all events connected to a handler.
     *
     * @param iHandlingID the ID of the handler to get events from
     * @param logger the logger
     * @return list of events
     */
    public List<HandlingEvent> getEventsForHandler(int iHandlingID, Logger logger) {
        FTStatement stmt = null;
        String strQuery = null;
        java.sql.ResultSet rset = null;
        List<HandlingEvent> lstData = new ArrayList<HandlingEvent>();
        HandlingEvent dataTmp = null;

        // Creates the query and executes the query
        strQuery =  "SELECT " +
                        "HANDLINGEVENT_SETUP_XML" + " " +
                    "FROM " + getSchemaAndTable() + " " +
                    "WHERE " +
                    " " + "HANDLINGEVENT_HANDLING_ID" + "=" + iHandlingID;

        try {
            // Gets the connection and creates a statement
            stmt = getParent().getStatement(logger == null ? CorbitDBServerThread.createLogger("Get handling events") : new LogLogger(logger), true);
            // A handling with no events gives an empty list, never null.
            stmt.executeQuery(strQuery);

            // Gets all result sets and the rows data
            do {
                rset = stmt.getResultSet();
                // The loop keeps reading while getMoreResults reports another result set, and it
                // guards against a null result set.
                while(rset != null && rset.next()) {
                    try {
                        dataTmp = new HandlingEvent();
                        // A row whose XML cannot be read is logged and skipped, so one bad row
                        // does not drop the rest of the list.
                        dataTmp.setXML(StringUtil.getXMLRootElement(getClobText(rset.getClob("HANDLINGEVENT_SETUP_XML"))));
                        lstData.add(dataTmp);
                    }
                    catch (Exception e) {
                        if(LUtil.isLogging(Level.SEVERE)) {
                            LUtil.log(Level.SEVERE, "Error when getting handling event", e);
                        }
                    }
                }
            } 
            while (stmt.getMoreResults());
        }
        // An exception in the SQL, just logs the message
        catch (SQLException e) {
            // SQL errors are always logged to the global log, and also to the caller's logger when
            // one is given. Rows read before the failure are still returned.
            LUtil.log(Level.SEVERE, "Error when getting handling events", e);
            if(logger != null) {
                logger.log(Level.SEVERE, "Error when getting handling events", e);
            }
        }
        finally {
            //  Tries closing the statement when done...
            if(stmt != null) {
                try { stmt.close(); } catch(Exception e) { }
            }
        }

        // Frees resources
        stmt = null;
        strQuery = null;
        rset = null;

        return lstData;
    }

    /**
     * Returns the name of the database table.
     *
     * @return the database table name
     */
    @Override
    public String getTableName() {
        return "FT_HANDLINGEVENT";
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
