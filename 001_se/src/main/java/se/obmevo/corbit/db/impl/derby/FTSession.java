package se.obmevo.corbit.db.impl.derby;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import se.obmevo.LogListener;
import se.obmevo.corbit.core.DayStatisticModel;
import se.obmevo.corbit.core.SessionStatisticModel;
import se.obmevo.corbit.core.service.CorbitDBServerThread;
import se.obmevo.corbit.db.AFTDatabaseTable;
import se.obmevo.corbit.db.FTStatement;
import se.obmevo.core.LUtil;

/**
 * The session table holds the statistics of handled items per server session.
 * A session is opened when the server starts running and closed when it stops.
 *
 */
public class FTSession extends AFTDatabaseTable {

    private static final int VERSION = 1;

    /**
     * Create a new instance of the session table
     * @param thrParent The parent database server thread
     */
    public FTSession(CorbitDBServerThread thrParent) {
        super(thrParent);
    } /* FTSession */

    /**
     * Add handled items to the current session entry
     * @param stmt The statement to use
     * @param iHandledOK The number of items that was handled OK
     * @param iHandledFailed The number of items that was handled - failed
     * @param iHandledIgnored The number of items that was ignored
     * @param lFileSize The number of handled bytes
     * @param logger The logger to use
     * @throws SQLException Thrown on database errors
     */
    public synchronized void addHandled(FTStatement stmt, int iHandledOK, int iHandledFailed, int iHandledIgnored, long lFileSize, LogListener logger) throws SQLException {
        // Nothing is recorded when no session is open; the counts are dropped rather than opening
        // a new session here.
        SessionStatisticModel modSession = getCurrentSession(stmt, logger);
        if (modSession != null) {
            // The new totals are computed in Java from the values just read and written back as
            // literals; the method is synchronized so that two callers cannot overwrite each
            // other's increments.
            stmt.executeUpdate("UPDATE " + getSchemaAndTable()
                    + " SET "
                    + " STAT_HANDLED_OK_COUNT=" + (modSession.getProperty("handledOkCount", Integer.valueOf(0)).intValue() + iHandledOK)
                    + ", STAT_HANDLED_FAILED_COUNT=" + (modSession.getProperty("handledFailedCount", Integer.valueOf(0)).intValue() + iHandledFailed)
                    + ", STAT_HANDLED_IGNORED_COUNT=" + (modSession.getProperty("handledIgnoredCount", Integer.valueOf(0)).intValue() + iHandledIgnored)
                    + ", STAT_HANDLED_BYTECOUNT=" + (modSession.getProperty("handledByteCount", Long.valueOf(0)).longValue() + lFileSize)
                    + " WHERE STAT_ID=" + modSession.getID()
            );
        }
        
    } /* addHandled */

    /**
     * Close the specified session by marking the end time
     * @param stmt The statement to use
     * @param iID The session ID to close
     * @throws SQLException Thrown on database errors
     */
    public void closeSession(FTStatement stmt, int iID) throws SQLException {
        // A zero update count means no row had this ID, which is always the case for the -1 passed
        // by setRunning when stopping without an open session for today.
        if (stmt.executeUpdate("UPDATE " + getSchemaAndTable() + " SET STAT_END_TIME='" + getCurrentTime() + "' WHERE STAT_ID=" + iID) == 0) {
            // when there was no session to close, just close out a blank one
            stmt.executeUpdate(
                    "INSERT INTO " + getSchemaAndTable() + " ("
                    + "STAT_DATE"
                    + ", STAT_START_TIME"
                    + " , STAT_END_TIME"
                    + " , STAT_HANDLED_OK_COUNT"
                    + " , STAT_HANDLED_FAILED_COUNT"
                    + " , STAT_HANDLED_IGNORED_COUNT"
                    + " , STAT_HANDLED_BYTECOUNT"
                    + ") VALUES ("
                    + "'" + getCurrentDate() + "'"
                    + ", '" + getCurrentDate() + " 00:00:00'"
                    + ", '" + getCurrentTime() + "'"
                    + ", " + 0
                    + ", " + 0
                    + ", " + 0
                    + ", " + 0
                    + ")"
            );            
        }
    } /* closeSession */

    /**
     * Get the current open session statistics model from the database
     * @param stmt The statement to use
     * @param logger The logger to use
     * @return Returns the session statistics model or NULL if none can be found
     * @throws SQLException Thrown on database errors
     */
    public SessionStatisticModel getCurrentSession(FTStatement stmt, LogListener logger) throws SQLException {
        String strQuery = null;
        ResultSet rset = null;
        SessionStatisticModel modSession = null;

        // Only the row with the highest STAT_ID counts, and only while its end time is NULL; an
        // older open session is never returned once a newer row exists.
        strQuery = "SELECT * FROM " + getSchemaAndTable() + " WHERE STAT_ID=(SELECT Max(STAT_ID) FROM " + getSchemaAndTable() + ") and STAT_END_TIME IS NULL";
        try {
            rset = stmt.executeQuery(strQuery);
            // At most one row can match the STAT_ID subquery, so the loop leaves the model null
            // when the latest session is closed or the table is empty.
            while ((rset != null) && (rset.next())) {
                modSession = new SessionStatisticModel(rset.getInt("STAT_ID"));
                modSession.setProperty("startTime", parseTime(rset.getString("STAT_START_TIME")));
                modSession.setProperty("endTime", parseTime(rset.getString("STAT_END_TIME")));
                modSession.setProperty("handledOkCount", rset.getInt("STAT_HANDLED_OK_COUNT"));
                modSession.setProperty("handledFailedCount", rset.getInt("STAT_HANDLED_FAILED_COUNT"));
                modSession.setProperty("handledIgnoredCount", rset.getInt("STAT_HANDLED_IGNORED_COUNT"));
                modSession.setProperty("handledByteCount", rset.getLong("STAT_HANDLED_BYTECOUNT"));
            } // while
        } finally {
            if (rset != null) {
                try {
                    rset.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        strQuery = null;
        rset = null;

        return modSession;
    } /* getCurrentSession */

    /**
     * Get the current session ID from the database
     * @param stmt The statement to use
     * @param logger The logger to use
     * @return Returns the current session ID; a new session is opened if none is open
     * @throws SQLException Thrown on database errors
     */
    public int getCurrentSessionID(FTStatement stmt, LogListener logger) throws SQLException {
        String strQuery = null;
        ResultSet rset = null;
        int iID = -1;

        try {
            // Same selection as getCurrentSession: only the newest row, and only while it is still
            // open.
            strQuery = "SELECT * FROM " + getSchemaAndTable() + " WHERE STAT_ID=(SELECT Max(STAT_ID) FROM " + getSchemaAndTable() + ") and STAT_END_TIME IS NULL";
            rset = stmt.executeQuery(strQuery);
            while ((rset != null) && (rset.next())) {
                iID = rset.getInt("STAT_ID");
            } // while
        } finally {
            if (rset != null) {
                try {
                    rset.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        // if we could not find a valid session we insert a new one
        if (iID == -1) {
            // Opening here means a read for the current ID can insert a row as a side effect.
            iID = openSession(stmt);
        }

        strQuery = null;
        rset = null;

        return iID;
    } /* getCurrentSessionID */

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
                + "STAT_ID INT NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY"
                + ", STAT_DATE DATE"
                + ", STAT_START_TIME TIMESTAMP"
                + " , STAT_END_TIME TIMESTAMP"
                + " , STAT_HANDLED_OK_COUNT INT"
                + " , STAT_HANDLED_FAILED_COUNT INT"
                + " , STAT_HANDLED_IGNORED_COUNT INT"
                + " , STAT_HANDLED_BYTECOUNT BIGINT"
                + ")");
    
        return lstQuery;
    } /* getCreateTableSQL */

    /**
     * Get the list of statistics for a single specified date
     * @param stmt The statement to use
     * @param date The date to get statistics for
     * @return Returns the statistics for the specified date
     * @throws SQLException Thrown on database errors
     */
    public DayStatisticModel getDayStatistics(FTStatement stmt, Date date) throws SQLException {
        String strQuery = null;
        ResultSet rset = null;
        DayStatisticModel modStat = null;
        SessionStatisticModel modSession = null;

        // Matches on STAT_DATE, which holds the day the session was opened; a session that runs
        // past midnight stays with its start day.
        strQuery = "SELECT * FROM " + getSchemaAndTable() + " WHERE STAT_DATE='" + LUtil.getTime(date, "yyyy-MM-dd") + "'";
        try {
            rset = stmt.executeQuery(strQuery);
            while ((rset != null) && (rset.next())) {
                // The model is created from the first row, so a date with no rows returns null
                // rather than an empty model.
                if (modStat == null) {
                    modStat = new DayStatisticModel(rset.getString("STAT_DATE"));
                }
                modSession = new SessionStatisticModel(rset.getInt("STAT_ID"));
                modSession.setProperty("startTime", parseTime(rset.getString("STAT_START_TIME")));
                modSession.setProperty("endTime", parseTime(rset.getString("STAT_END_TIME")));
                modSession.setProperty("handledOkCount", rset.getInt("STAT_HANDLED_OK_COUNT"));
                modSession.setProperty("handledFailedCount", rset.getInt("STAT_HANDLED_FAILED_COUNT"));
                modSession.setProperty("handledIgnoredCount", rset.getInt("STAT_HANDLED_IGNORED_COUNT"));
                modSession.setProperty("handledByteCount", rset.getLong("STAT_HANDLED_BYTECOUNT"));
                modStat.addSession(modSession);
            } // while
        } finally {
            if (rset != null) {
                try {
                    rset.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        strQuery = null;
        rset = null;
        modSession = null;

        return modStat;
    } /* getDayStatistics */

    /**
     * @see se.obmevo.corbit.db.AFTDatabaseTable#getTableName()
     */
    @Override
    public String getTableName() {
        return "FT_SESSION";
    } /* getTableName */

    /**
     * Get the total summary for all handled items
     * @param logger The logger to use
     * @return Returns all handled items in one model
     */
    public SessionStatisticModel getTotalSummary(LogListener logger) {
        FTStatement stmt = null;
        String strQuery = null;
        ResultSet rset = null;
        SessionStatisticModel modSession = new SessionStatisticModel(-1);
        long lTotalTime = 0;

        try {
            // TIMESTAMPDIFF yields NULL when STAT_END_TIME is NULL, and getLong returns 0 for
            // NULL, so open sessions add nothing to the total runtime.
            strQuery = "SELECT STAT_START_TIME, STAT_END_TIME, STAT_HANDLED_OK_COUNT, STAT_HANDLED_FAILED_COUNT, STAT_HANDLED_IGNORED_COUNT"
                    + ", STAT_HANDLED_BYTECOUNT, {fn TIMESTAMPDIFF(SQL_TSI_SECOND, STAT_START_TIME,STAT_END_TIME)} as TS_DIFF FROM " + getSchemaAndTable() + " ORDER BY STAT_START_TIME";
            // This method gets and closes its own statement, unlike the other queries here that
            // use the caller's.
            stmt = getParent().getStatement(logger != null ? logger : CorbitDBServerThread.createLogger("Get total statistics summary"), true);
            stmt.executeQuery(strQuery);
            do {
                rset = stmt.getResultSet();
                while ((rset != null) && (rset.next())) {
                    // Rows are ordered by start time, so the first row sets the overall start time
                    // and each later row overwrites the end time, leaving the last row's end time.
                    if (modSession.getStartTime() == null) {
                        modSession.setProperty("startTime", parseTime(rset.getString("STAT_START_TIME")));
                    }
                    // sessions without an end time have no TS_DIFF and add 0 seconds
                    lTotalTime += rset.getLong("TS_DIFF");

                    modSession.setProperty("endTime", parseTime(rset.getString("STAT_END_TIME")));
                    modSession.setProperty("handledOkCount", modSession.getHandledOkCount() + rset.getInt("STAT_HANDLED_OK_COUNT"));
                    modSession.setProperty("handledFailedCount", modSession.getHandledFailedCount() + rset.getInt("STAT_HANDLED_FAILED_COUNT"));
                    modSession.setProperty("handledIgnoredCount", modSession.getHandledIgnoredCount() + rset.getInt("STAT_HANDLED_IGNORED_COUNT"));
                    modSession.setProperty("handledByteCount", modSession.getHandledByteCount() + rset.getLong("STAT_HANDLED_BYTECOUNT"));
                } // while
            } while (stmt.getMoreResults());
            modSession.setProperty("totalRuntime_s", Long.valueOf(lTotalTime));
        } catch (SQLException e) {
            if (LUtil.isLogging(Level.SEVERE)) {
                LUtil.log(Level.SEVERE, "Error when getting total statistics", e);
            }
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {                    
                }
            }
        } // /try

        stmt = null;
        strQuery = null;
        rset = null;

        return modSession;
    } /* getTotalSummary */

    /**
     * Open up a new session and return its ID
     * @param stmt The statement to use
     * @return Returns the ID of the new inserted session
     * @throws SQLException Thrown on database errors
     */
    public int openSession(FTStatement stmt) throws SQLException {
        ResultSet rset = null;
        int iID = -1;

        stmt.executeUpdate(
                "INSERT INTO " + getSchemaAndTable() + " ("
                + "STAT_DATE"
                + ", STAT_START_TIME"
                + " , STAT_END_TIME"
                + " , STAT_HANDLED_OK_COUNT"
                + " , STAT_HANDLED_FAILED_COUNT"
                + " , STAT_HANDLED_IGNORED_COUNT"
                + " , STAT_HANDLED_BYTECOUNT"
                + ") VALUES ("
                + "'" + getCurrentDate() + "'"
                + ", '" + getCurrentTime() + "'"
                + ", NULL"
                + ", " + 0
                + ", " + 0
                + ", " + 0
                + ", " + 0
                + ")"
                );
        // The ID is read from the generated keys of the insert; -1 is returned if the driver gives
        // none.
        rset = stmt.getGeneratedKeys();
        while ((rset != null) && (rset.next())) {
            iID = rset.getInt(1);
        } // while

        return iID;
    } /* openSession */
    
    /**
     * Updates statistics in the database by closing or creating new sessions
     * <br />
     * When the server is started, an open session for today is closed
     * and a new open session is inserted.
     * When the server is stopped, the following actions are taken:
     * <ul>
     *   <li>If an open session exists for today it is closed</li>
     *   <li>Otherwise a blank closed session is inserted</li>
     * </ul>
     * 
     * @param fRunning Determines if to start or stop the current session
     */
    public void setRunning(boolean fRunning) {
        FTStatement stmt = null;
        DayStatisticModel modStat = null;

        try {
            stmt = getParent().getStatement(CorbitDBServerThread.createLogger("Sets session running - " + fRunning), true);
            // when starting the server
            // A: If a statistics summary exists and the latest session is open: close the current session
            // B: Insert a new open session
            // when stopping the server
            // A: If a statistics summary exists and the latest session is open: close the current session
            // B: Otherwise insert a blank closed session
            modStat = getDayStatistics(stmt, new Date());
            if (fRunning) {
                if (modStat != null && modStat.getLastSession() != null && modStat.getLastSession().isOpen()) {
                    closeSession(stmt, modStat.getLastSession().getID());
                }
                // A new open session is inserted on every start, whether or not a previous one was
                // closed.
                openSession(stmt);
            } else if (modStat != null && modStat.getLastSession() != null && modStat.getLastSession().isOpen()) {
                closeSession(stmt, modStat.getLastSession().getID());
            } else {
                // -1 never matches a row, so this always inserts a blank closed session for today.
                closeSession(stmt, -1);
            }
        } catch (Exception e) {
            if (LUtil.isLogging(Level.SEVERE)) {
                LUtil.log(Level.SEVERE, "Error when updating the statistics", e);
            }
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                }
            }
        }

        stmt = null;
        modStat = null;
    } /* setRunning */

    /**
     * @see se.obmevo.corbit.db.AFTDatabaseTable#updateTableFromVersion(int, se.obmevo.corbit.db.FTStatement)
     */
    @Override
    protected int updateTableFromVersion(int iVersion, FTStatement statement) {
        // Only one schema version exists, so there is nothing to migrate.
        return VERSION;
    } /* updateTableFromVersion */

} /* FTSession */
