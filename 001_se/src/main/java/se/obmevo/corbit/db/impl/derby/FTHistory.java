package se.obmevo.corbit.db.impl.derby;

import java.util.ArrayList;
import java.util.List;

import se.obmevo.corbit.core.service.CorbitDBServerThread;
import se.obmevo.corbit.db.AFTDatabaseTable;
import se.obmevo.corbit.db.FTStatement;

/**
 * <p><b>FTHistory</b> contains functions to handle history persisting functions. It
 * also contains database functions so it can store the history in the database.</p>
 * <p>This database table uses the DERBY SQL specification.</p>
 * 
 * @see AFTDatabaseTable
 * @see CorbitDBServerThread
 */
public class FTHistory extends AFTDatabaseTable {

    /**
     * Defines the version of this database table.
     */
    private static final int VERSION = 1;

    /**
     * Creates the database table object.
     *
     * @param thrParent the parent database server thread
     */
    public FTHistory(CorbitDBServerThread thrParent) {
        super(thrParent);
    }

    /**
     * Gets the VERSION of this FTHistory.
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
        
        // The history rows carry only IDs and descriptive text; there are no foreign keys, so
        // deleting a workflow, source, filter or action leaves its history in place.
        lstQuery.add("CREATE TABLE " + getSchemaAndTable() + "(" +
                    "HIST_ID" + " INT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),"+
                    " " + "HIST_TIME" + " TIMESTAMP," +
                    " " + "HIST_TYPE" + " INT," +
                    " " + "HIST_WORKFLOW_ID" + " INT," +
                    " " + "HIST_SOURCE_ID" + " INT," +
                    " " + "HIST_FILTER_ID" + " INT," +
                    " " + "HIST_ACTION_ID" + " INT," +
                    " " + "HIST_ERRORACTION_ID" + " INT," +
                    " " + "HIST_OBJECT_PATH" + " VARCHAR(512)," +
                    " " + "HIST_OBJECT_NAME" + " VARCHAR(512)," +
                    " " + "HIST_OBJECT_TYPE" + " VARCHAR(128)," +
                    " " + "HIST_OBJECT_DESTINATION" + " CLOB," + 
                    " " + "HIST_MESSAGE" + " CLOB," + 
                    " PRIMARY KEY (" + "HIST_ID" + "))");

        // The indexes cover the type, workflow, source and filter IDs, which are the columns
        // expected in lookups. The object and message columns are not indexed.
        lstQuery.add("CREATE INDEX I_HIST_TYPE ON " + getSchemaAndTable() + " (" + "HIST_TYPE" + ")");

        lstQuery.add("CREATE INDEX I_HIST_WORKFLOW_ID ON " + getSchemaAndTable() + " (" + "HIST_WORKFLOW_ID" + ")");

        lstQuery.add("CREATE INDEX I_HIST_SOURCE ON " + getSchemaAndTable() + " (" + "HIST_SOURCE_ID" + ")");

        lstQuery.add("CREATE INDEX I_HIST_FILTER ON " + getSchemaAndTable() + " (" + "HIST_FILTER_ID" + ")");

        return lstQuery;
    }

    /**
     * Returns the name of the database table.
     *
     * @return the database table name
     */
    @Override
    public String getTableName() {
        return "FT_HISTORY";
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
