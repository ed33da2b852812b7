/*
 * Runs one configured database call for each handled item and turns what the database returns into
 * handler buckets. handleObject opens a connection from the action's settings and dispatches on
 * the call type to a stored function call, a stored procedure call or a plain SQL query. Whenever
 * a connection was obtained, it closes that connection in its finally block. Each call path
 * expands macros in its configured text against the handler and item, binds values through
 * DatabaseUtil and writes results as BucketString entries. Procedure and query columns are also
 * appended to a '<label>-list' bucket. Any exception marks the call as failed, and only a call
 * that throws nothing passes the item on through the 'passon' connector.
 */
package se.obmevo.corbit.stationcomponent.action;

import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import se.obmevo.IItemWrapper;
import se.obmevo.bucket.BucketList;
import se.obmevo.bucket.BucketString;
import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.ConnectorItemPair;
import se.obmevo.corbit.common.DatabaseFunctionParameterModel;
import se.obmevo.corbit.common.DatabaseParameterPlacementType;
import se.obmevo.corbit.common.DatabaseProcedureParameterModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.corbit.common.wcomponent.action.ActionDatabaseModel;
import se.obmevo.corbit.core.ServerAction;
import se.obmevo.database.DatabaseConnection;
import se.obmevo.database.DatabaseConnectionListener;
import se.obmevo.database.DatabaseUtil;

/**
 * Database call action: calls a function or procedure, or executes a query.
 */
public class ServerActionDatabase
extends ActionDatabaseModel
implements ServerAction
{
    private static final long serialVersionUID = 1L;
    
    
    
    /**
     * Calls the configured stored function through JDBC escape syntax and stores its return value
     * under the function result bucket key. The call text gets one '?' for the return value plus
     * one per configured parameter, so two parameters give '{ ? = call NAME(?,?) }'. The return
     * value is registered as a VARCHAR output at index 1, so INDEX placement values are passed to
     * JDBC unchanged and the first argument must be index 2. A non-numeric INDEX placement value
     * throws NumberFormatException, which handleObject reports as a failed call.
     */
    private void doCallFunction(final HandlingModel handler,
                                final IItemWrapper item,
                                final Connection conn)
        throws SQLException, ParseException
    {
        CallableStatement stmtCall = null;
        String strValueTmp = null;
        Object objResult = null;
        StringBuffer strCall = new StringBuffer("{ ");
        String strCallTmp = null;
        ResultSet rset = null;
            
        // building function call
        strCall.append("? = ");
        strCall.append("call ").append(this.getDatabaseFunctionName()).append("(");
        strCallTmp = "";
        // Only the number of parameters matters here: each one adds a placeholder, with a comma
        // before every placeholder except the first.
        for (DatabaseFunctionParameterModel param : this.getDatabaseFunctionParameters())
        {
            strCallTmp += (strCallTmp.length() == 0 ? "" : ",") + "?";
        }
        strCall.append(strCallTmp).append(") }");
        
        // preparing call of function
        handler.log(Level.FINE,
                    LogUtil.wrapCollapsible("Calls function " + this.getDatabaseFunctionName(),
                                            strCall.toString()));
        stmtCall = conn.prepareCall(strCall.toString());
        
        for (DatabaseFunctionParameterModel param : this.getDatabaseFunctionParameters())
        {
            strValueTmp = param.getValue();
            // Macros in the configured value are expanded against the current handler and item
            // before binding, so each item can supply different arguments.
            strValueTmp = CorbitMacroUtil.parseMacroText(strValueTmp, null, handler, item);
            handler.log(Level.FINER, 
                        "Sets parameter '" + param.getPlacementValue() + "': <b>" +
                        StringUtil.htmlEscape(strValueTmp) + "</b>");
            // An INDEX placement passes the parsed number and a null key, while a KEY placement
            // passes -1 and the placement text as the name, so DatabaseUtil gets exactly one
            // usable position.
            DatabaseUtil.setParameter(stmtCall, 
                                      param.getValueType().getSQLID(),
                                      strValueTmp,
                                      DatabaseParameterPlacementType.INDEX == param.getPlacementType() ? 
                                      Integer.parseInt(param.getPlacementValue()):-1,
                                      DatabaseParameterPlacementType.KEY == param.getPlacementType() ? 
                                      param.getPlacementValue():null,
                                      param.getDateFormat());
        }

        // setting the result parameter
        DatabaseUtil.registerOutParameter(stmtCall,
                                          Types.VARCHAR,
                                          1,
                                          null);
        // invoking call
        stmtCall.execute();
        handler.log(Level.FINER, 
                    "Database function call is done");
        // Warnings are only logged; they do not fail the call or stop the item from being passed
        // on.
        if (stmtCall.getWarnings() != null)
        {
            handler.log(Level.WARNING,
                        "Warning when executing database function call: " + stmtCall.getWarnings().toString());
        }
        
        // deal with result
        rset = stmtCall.getResultSet();
        // If the call produced result sets, the first column of each row is stored, so with
        // several rows the last non-null value wins. getMoreResults returns false when the next
        // result is an update count or there is none, and that ends the loop.
        while (rset != null)
        {
            while (rset != null && rset.next())
            {
                objResult = rset.getObject(1);
                if (objResult != null)
                {
                    handler.setStrongBucketValue(this.getDatabaseFunctionResultBucketKey(),
                                                 new BucketString(objResult.toString()));
                }
            }
            rset = stmtCall.getMoreResults() ? stmtCall.getResultSet():null;
        }
        // The loop above only ends once rset is null, so the return value registered at index 1 is
        // always read next, and when it is non-null it replaces anything stored from a result set.
        if (rset == null)
        {
            objResult = stmtCall.getObject(1);
            if (objResult != null)
            {
                handler.setStrongBucketValue(this.getDatabaseFunctionResultBucketKey(),
                                             new BucketString(objResult.toString()));
            }
        }
        
        // releasing references
        stmtCall = null;
        strValueTmp = null;
        objResult = null;
        strCall = null;
        strCallTmp = null;
        rset = null;
    }

    

    /**
     * Calls the configured stored procedure and copies its result-set rows and output parameters
     * into buckets. Each parameter adds '?' to the call text unless it has an input whose expanded
     * value is exactly 'default', which writes the SQL keyword instead; output-only parameters
     * always get '?'. JDBC numbers only the '?' markers, so for parameters A, B='default', C the
     * text is '{ call NAME(?,default,?) }' and C needs INDEX placement 2. The binding loop
     * re-expands each value and repeats the same 'default' test, so both loops agree on which
     * markers exist.
     */
    private void doCallProcedure(final HandlingModel handler,
                                 final IItemWrapper item,
                                 final Connection conn)
        throws NumberFormatException, SQLException, ParseException
    {
        CallableStatement stmtCall = null;
        String strValueTmp = null;
        Object objResult = null;
        StringBuffer strCall = new StringBuffer("{ ");
        String strCallTmp = null;
        ResultSet rset = null;
        ResultSetMetaData rsetmeta = null;
        String strKey = null;
        String strValue = null;
        BucketList<BucketString> rgstrValue = null;
            
        // building procedure call
        strCall.append("call ").append(this.getDatabaseProcedureName()).append("(");
        strCallTmp = "";
        for (DatabaseProcedureParameterModel param : this.getDatabaseProcedureParameters())
        {
            // inputs with the value "default" use the database default instead of a placeholder
            strValueTmp = param.getInputValue();
            strValueTmp = CorbitMacroUtil.parseMacroText(strValueTmp, null, handler, item);
            // The comparison is case-sensitive and made after macro expansion, so a macro can
            // produce 'default' at run time.
            if (param.getParameterType().hasInput() && "default".equals(strValueTmp))
            {
                strCallTmp += (strCallTmp.length() == 0 ? "" : ",") + "default";
            }
            else
            {
                strCallTmp += (strCallTmp.length() == 0 ? "" : ",") + "?";
            }
        }
        strCall.append(strCallTmp).append(") }");
        
        // preparing call of procedure
        handler.log(Level.FINE,
                    LogUtil.wrapCollapsible("Calls procedure " + this.getDatabaseProcedureName(),
                                            strCall.toString()));
        stmtCall = conn.prepareCall(strCall.toString());
        
        for (DatabaseProcedureParameterModel param : this.getDatabaseProcedureParameters())
        {
            strValueTmp = param.getInputValue();
            strValueTmp = CorbitMacroUtil.parseMacroText(strValueTmp, null, handler, item);
            // A parameter can be both output and input: it is registered as an output here and is
            // also bound below when its input is not 'default'.
            if (param.getParameterType().hasOutput())
            {
                handler.log(Level.FINER,
                            "Registers output parameter '" + param.getPlacementValue() + "': <b>" +
                            param.getValueType() + "</b>");
                DatabaseUtil.registerOutParameter(stmtCall,
                                                  param.getValueType().getSQLID(),
                                                  DatabaseParameterPlacementType.INDEX == param.getPlacementType() ? 
                                                  Integer.parseInt(param.getPlacementValue()):-1,
                                                  DatabaseParameterPlacementType.KEY == param.getPlacementType() ? 
                                                  param.getPlacementValue():null);
            }
            // This test must stay identical to the one used while building the call text, because
            // a parameter written as 'default' has no marker to bind.
            if (param.getParameterType().hasInput() && !"default".equals(strValueTmp))
            {
                handler.log(Level.FINER, 
                            "Sets parameter '" + param.getPlacementValue() + "': <b>" +
                            StringUtil.htmlEscape(strValueTmp) + "</b>");
                DatabaseUtil.setParameter(stmtCall, 
                                          param.getValueType().getSQLID(),
                                          strValueTmp,
                                          DatabaseParameterPlacementType.INDEX == param.getPlacementType() ? 
                                          Integer.parseInt(param.getPlacementValue()):-1,
                                          DatabaseParameterPlacementType.KEY == param.getPlacementType() ? 
                                          param.getPlacementValue():null,
                                          param.getDateFormat());
            }
        }

        // invoking call
        stmtCall.execute();
        handler.log(Level.FINER, 
                    "Database procedure call is done");
        if (stmtCall.getWarnings() != null)
        {
            handler.log(Level.WARNING,
                        "Warning when executing database procedure call: " + stmtCall.getWarnings().toString());
        }
        
        // deal with result sets
        rset = stmtCall.getResultSet();
        // Counts rows across all result sets; the count is used only for the log line after the
        // loop.
        int iCount = 0;
        while (rset != null)
        {
            // Metadata is fetched for each result set because successive result sets can have
            // different columns.
            rsetmeta = rset.getMetaData();
            while (rset != null && rset.next())
            {
                iCount ++;
                // JDBC columns are 1-based, hence the i + 1 offsets below.
                int iM = rsetmeta.getColumnCount();
                for (int i = 0; i < iM; i ++)
                {
                        // set result in bucket
                    strKey = rsetmeta.getColumnLabel(i + 1);
                    // Each column of each row is written under its label, so afterwards the plain
                    // bucket holds the last row's value. For example, two rows with ID = 1 and 2
                    // leave ID = '2' and ID-list = ['1','2'].
                    strValue = rset.getString(i + 1);
                    handler.setStrongBucketValue(strKey,
                                                 new BucketString(strValue));
                        // also set last in the list
                    rgstrValue = (BucketList<BucketString>)handler.getStrongBucketValue(strKey + "-list");
                    // An existing '-list' bucket is reused, so rows keep accumulating, including
                    // onto values stored under that key before this call. The unchecked cast
                    // throws ClassCastException if the key holds another bucket type, and that
                    // fails the whole call.
                    if (rgstrValue == null)
                    {
                        rgstrValue = new BucketList<BucketString>();
                    }
                    rgstrValue.add(new BucketString(strValue));
                    handler.setStrongBucketValue(strKey + "-list",
                                                 rgstrValue);
                }
                // go through fixed output parameters and set them
                for (DatabaseProcedureParameterModel param : this.getDatabaseProcedureParameters())
                {
                    // Inside a row, an output parameter's placement is read as a column position
                    // or column label of that row. A non-null value goes to the bucket named by
                    // the parameter's output value, and the last row wins.
                    if (param.getParameterType().hasOutput())
                    {
                        objResult = null;
                        if (DatabaseParameterPlacementType.INDEX == param.getPlacementType())
                        {
                            objResult = rset.getObject(Integer.parseInt(param.getPlacementValue()));
                        }
                        else
                        {
                            objResult = rset.getObject(param.getPlacementValue());
                        }
                        if (objResult != null)
                        {
                            handler.setStrongBucketValue(param.getOutputValue(),
                                                         new BucketString(objResult.toString()));
                        }
                    }
                }                
            }
            rset = stmtCall.getMoreResults() ? stmtCall.getResultSet():null;
        }
        if (iCount > 0)
        {
            handler.log(Level.FINER, 
                        "Number of items: " + iCount);
        }

        // go through all normal result parameters as well
        if (rset == null)
        {
            // rset is always null once the loop above ends, so the registered output parameters
            // are read from the statement here as well. A non-null value overwrites what a
            // result-set row stored under the same bucket.
            for (DatabaseProcedureParameterModel param : this.getDatabaseProcedureParameters())
            {
                if (param.getParameterType().hasOutput())
                {
                    objResult = null;
                    if (DatabaseParameterPlacementType.INDEX == param.getPlacementType())
                    {
                        objResult = stmtCall.getObject(Integer.parseInt(param.getPlacementValue()));
                    }
                    else
                    {
                        objResult = stmtCall.getObject(param.getPlacementValue());
                    }
                    if (objResult != null)
                    {
                        handler.setStrongBucketValue(param.getOutputValue(),
                                                     new BucketString(objResult.toString()));
                    }
                }
            }
        }
        
        // releasing references
        stmtCall = null;
        objResult = null;
        strCall = null;
        strCallTmp = null;
        rset = null;
        rsetmeta = null;
        strKey = null;
        strValue = null;
        rgstrValue = null;
    }

    /**
     * Runs the configured SQL text after macro expansion and stores the columns of the first
     * result, if that result is a result set, into buckets. With a null connection it does
     * nothing. Each column value goes to a bucket named by its label and is appended to
     * '<label>-list'. A configured result bucket whose key matches a label only when case is
     * ignored gets the same values under its own spelling, so label 'NAME' with bucket 'name'
     * fills both 'NAME' and 'name'. Closing the statement in finally also closes its result set.
     */
    private void doQuery(final HandlingModel handler,
                         final IItemWrapper item,
                         final Connection conn)
        throws SQLException, ParseException
    {
        Statement stmt = null;
        String strQuery = null;
        ResultSet rset = null;
        ResultSetMetaData rsetmeta = null;
        String strKey = null;
        String strValue = null;
        BucketList<BucketString> rgstrValue = null;
        
        try
        {
            stmt = conn == null ? null:conn.createStatement();
            // stmt is null only when conn is null. A query timeout of 0 means JDBC places no time
            // limit on the query.
            if (stmt != null)
            {
                // setting query timeout
                stmt.setQueryTimeout(0);
                strQuery = this.getDatabaseQuery();
                strQuery = CorbitMacroUtil.parseMacroText(strQuery, null, handler, item);
                handler.log(Level.FINER,
                            LogUtil.wrapCollapsible("Executes SQL",
                                                    StringUtil.htmlEscape(strQuery)));
                // execute returns true only when the first result is a ResultSet, so statements
                // that yield update counts store nothing, and results after the first are not
                // read.
                if (stmt.execute(strQuery))
                {
                    rset = stmt.getResultSet();
                    if (rset != null)
                    {
                        rsetmeta = rset.getMetaData();
                        // Warnings are logged but still let the rows be read and the item pass on.
                        if (rset.getWarnings() != null)
                        {
                            handler.log(Level.WARNING,
                                        "SQL executed, warnings: " + rset.getWarnings());
                        }
                        while (rset.next())
                        {
                            int iM = rsetmeta.getColumnCount();
                            for (int i = 0; i < iM; i ++)
                            {
                                strKey = rsetmeta.getColumnLabel(i + 1);
                                strValue = rset.getString(i + 1);
                                // store the last value as well as all values in a list
                                handler.setStrongBucketValue(strKey,
                                                             new BucketString(strValue));
                                // also set last in the list
                                rgstrValue = (BucketList<BucketString>)handler.getStrongBucketValue(strKey + "-list");
                                if (rgstrValue == null)
                                {
                                    rgstrValue = new BucketList<BucketString>();
                                }
                                rgstrValue.add(new BucketString(strValue));
                                handler.setStrongBucketValue(strKey + "-list",
                                                             rgstrValue);

                                // also store the last result value and all values of configured buckets in the list
                                for (BucketModel bmod : this.getDatabaseQueryResultBuckets())
                                {
                                    // An exact match is skipped because the value was already
                                    // stored under that same key just above.
                                    if (bmod.getKey().equalsIgnoreCase(rsetmeta.getColumnLabel(i + 1)) &&
                                        !bmod.getKey().equals(strKey))
                                    {
                                        strValue = rset.getString(i + 1);
                                        handler.setStrongBucketValue(bmod.getKey(),
                                                                     new BucketString(strValue));
                                        // also set last in the list
                                        rgstrValue = (BucketList<BucketString>)handler.getStrongBucketValue(bmod.getKey() + "-list");
                                        if (rgstrValue == null)
                                        {
                                            rgstrValue = new BucketList<BucketString>();
                                        }
                                        rgstrValue.add(new BucketString(strValue));
                                        handler.setStrongBucketValue(bmod.getKey() + "-list",
                                                                     rgstrValue);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            // Close failures are swallowed so they cannot replace an exception thrown by the query
            // itself.
            if (stmt != null) try { stmt.close(); } catch (Exception eClose) {}
        }
        
        stmt = null;
    }
    
    /* (non-Javadoc)
     * @see se.obmevo.corbit.core.ServerAction#handleObject(HandlingModel, IItemWrapper)
     */
    @Override
    public List<ConnectorItemPair> handleObject(final HandlingModel handler,
                                                final IItemWrapper item)
    {
        final List<ConnectorItemPair> lstResult = new ArrayList<ConnectorItemPair>();
        // Stays true unless an exception reaches the catch below, so a null connection logs a
        // warning yet still passes the item on.
        boolean fSuccess = true;
        Connection conn = null;
        
        
        // open database connection & do call
        try
        {
            handler.log(Level.FINER,
                        LogUtil.wrapCollapsible("Database call", this.toHTMLString()));
            // The anonymous listener only turns connection events into handler log lines; it does
            // not change control flow here.
            conn = DatabaseConnection.getConnection(this.getDatabaseConnectionType(),
                                                    this.getDatabaseServerAddress(),
                                                    this.getDatabaseServerPort(),
                                                    this.getDatabaseDestinationType(),
                                                    this.getDatabaseSID(),
                                                    this.getDatabaseInstance(),
                                                    this.getDatabaseUser(),
                                                    this.getDatabasePassword(),
                                                    this.getDatabaseWindowsDomain(),
                                                    new DatabaseConnectionListener()
                                                    {
                                                        @Override
                                                        public void connectionStarted()
                                                        {
                                                            handler.log(Level.FINER, "Starts database connection...");
                                                        }
                                                        
                                                        @Override
                                                        public void connectionOk(Connection conn)
                                                        {
                                                            handler.log(Level.FINER, "Database connection OK");
                                                        }
                                                        
                                                        @Override
                                                        public void connectionError(final String strError)
                                                        {
                                                            handler.log(Level.SEVERE, "Database connection error: " + strError);
                                                        }
                                                    });
            if (conn != null)
            {
                handler.log(Level.FINER, "Database connection created");
                // A call type outside these three cases does no database work.
                switch (this.getDatabaseCallType())
                {
                    case FUNCTION:
                        doCallFunction(handler, item, conn);
                        break;
                    
                    case PROCEDURE:
                        doCallProcedure(handler, item, conn);
                        break;
                    
                    case QUERY:
                        doQuery(handler, item, conn);
                        break;
                }
            }
            else
            {
                handler.log(Level.WARNING, "No database connection created");
            }
        }
        catch (final Exception ex)
        {
            // Any exception from opening the connection or from the call methods, including SQL,
            // parse and number-format errors, ends the call and leaves the result list empty.
            fSuccess = false;
            handler.log(Level.SEVERE,
                        "Error when calling database",
                        ex);
        }
        finally
        {
            // The connection is opened per item and closed here in every case; close errors are
            // ignored so they cannot hide the outcome.
            if (conn != null) try { conn.close(); } catch (Exception eClose) {}
        }

        this.log(Level.FINE,
                 "Database call is done");

        if (fSuccess == true)
        {
            // On success the same item leaves through the 'passon' connector; on failure the
            // caller receives an empty list.
            lstResult.add(new ConnectorItemPair("passon", item));
        }
        
        conn = null;
        
        return lstResult;
    }    
    
}
