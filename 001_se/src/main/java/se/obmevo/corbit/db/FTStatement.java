/*
 * Wraps one JDBC connection with a lazily created plain statement and the most recently prepared
 * statement, and records each execution into an HTML temp log. Every execute method sets a short
 * title from the query, runs it, and appends a summary with duration, escaped query, prepared
 * parameters and return value. On SQLException it stores the error, logs it as severe and flushes
 * the temp log before rethrowing. A flush sends the accumulated HTML as one collapsible FINER
 * entry to whichever of the LogListener and java.util.logging Logger are set. close releases both
 * statements, flushes, closes the connection and, when asked, the loggers.
 */
package se.obmevo.corbit.db;

import com.pelbera.log.ILogDecorator;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.obmevo.LogListener;
import se.obmevo.corbit.common.FTLogger;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.core.LUtil;

public class FTStatement implements ILogDecorator
{
	private Connection mconn;
	protected PreparedStatement mstatementPrepared;
	private String mstrPreparedQuery;

	protected Statement mstatement;
	protected LogListener mlogListener;

	protected Logger mlogger;
	protected String mstrLogID;
	
	/**
	 * Creation time in ms; finalizeTempLog reports elapsed time since this moment, not since the
	 * last query.
	 */
	protected long mlCreated;

	/**
	 * When true, close also shuts an FTLogger listener and the named Logger through the server's
	 * log manager.
	 */
	private boolean mfAutoCloseLogger;
	/**
	 * Values bound to the current prepared statement, keyed by 1-based parameter index, kept only
	 * for the log and cleared on each new prepare.
	 */
	private Map<Integer, Object> mmapPreparedParameter;
	/**
	 * Sticky: once any SEVERE message is logged, every later doLog message is wrapped in a danger
	 * div, including FINER flushes.
	 */
	private boolean mfError;
	
	private String mstrTitle;
	/**
	 * HTML accumulated since the last flush; logSQL empties it.
	 */
	private StringBuffer mstrTempLog;
	/**
	 * Last error passed to setError, attached to the flushed log entry.
	 */
	private Throwable merror;

	public FTStatement()
	{
		
	}
	private FTStatement(Connection conn, boolean fAutoCloseLogger) throws SQLException
	{
		mfAutoCloseLogger = fAutoCloseLogger;
		mlCreated = System.currentTimeMillis();
		mconn = conn;
	}
	/**
	 * Logs go to a LogListener; the variant below takes a Logger plus an ID, which close uses to
	 * close it through the log manager.
	 */
	public FTStatement(Connection conn, LogListener logger, boolean fAutoCloseLogger) throws SQLException
	{
		this(conn, fAutoCloseLogger);
		mlogListener = logger;
	}
	public FTStatement(Connection conn, Logger logger, String strLogID, boolean fAutoCloseLogger) throws SQLException
	{
		this(conn, fAutoCloseLogger);
		mlogger = logger;
		mstrLogID = strLogID;
	}
	
	/**
	 * Closes the plain and then the prepared statement, recording each at FINER in the temp log so
	 * it appears in the final flush. The finally block flushes, closes the connection while
	 * ignoring errors and, if auto-close was set, closes the loggers, so the object is unusable
	 * afterwards.
	 */
	public void close() throws SQLException
	{
		try
		{
			if (mstatement != null)
			{
				mstatement.close();
				log(Level.FINER, "Database statement closed");
			}
			if (mstatementPrepared != null)
			{
				mstatementPrepared.close();
				log(Level.FINER, "Database prepared statement closed");
			}
		}
		catch (SQLException e)
		{
			log(Level.SEVERE, "Error closing database statement", e);
			finalizeTempLog();
			throw e;
		}
		finally
		{
			finalizeTempLog();
			// The statement owns its connection (CorbitDBServerThread.getConnection gives each one
			// its own), so it goes with the statement.
			try { mconn.close(); } catch (SQLException e) { }
			if (mfAutoCloseLogger)
			{
				if (getLogListener() != null && getLogListener() instanceof FTLogger)
				{
					((FTLogger)getLogListener()).close();
				}
				if (getLogger()!=null)
					CorbitServer.getLogManager().closeLogger(getLoggerID());
				mlogger = null;
			}
		}
	}
	
	
	/**
	 * Writes straight to the listener and Logger, skipping the temp log; a SEVERE call sets
	 * mfError first, so this message and all later ones are wrapped.
	 */
	public void doLog(Level level, String strMessage, Throwable e)
	{
		if (Level.SEVERE==level)
		{
			mfError = true;
		}
		if (getLogListener()!=null)
		{
			if (mfError)
			{
				getLogListener().log(level, "<div class=\"danger\">" +strMessage+"</div>", e);
			}
			else
				getLogListener().log(level, strMessage, e);
		}
		if (getLogger()!=null)
		{
			if (mfError)
			{
				getLogger().log(level, "<div class=\"danger\">" +strMessage+"</div>", e);
			}
			else
				getLogger().log(level, strMessage, e);
		}
	}
	
	/**
	 * Generated keys are requested so getGeneratedKeys works after an insert; the boolean from
	 * execute is logged as the return value.
	 */
	public void execute(String strQuery) throws SQLException
	{
		long lStart = System.currentTimeMillis();
		boolean fRes = false;
		setTitle(strQuery);
		
		try
		{
			fRes = getStatement().execute(strQuery, Statement.RETURN_GENERATED_KEYS);
			logQuery(getStatement(), strQuery, fRes, System.currentTimeMillis() - lStart);
		}
		catch (SQLException e)
		{
			setError(e);
			log(Level.SEVERE,"Error executing SQL (" +(System.currentTimeMillis() - lStart) + " ms)<br />"+ LUtil.string2safeXMLLog(strQuery), e);
			finalizeTempLog();
			throw e;
		}
	}
	
	/**
	 * Requires getPreparedStatement first, since mstatementPrepared is used without a null check;
	 * the error message carries no query text, only the title does.
	 */
	public int executePreparedStatementUpdate() throws SQLException
	{
		long lStart = System.currentTimeMillis();
		
		try
		{
			int iResult = mstatementPrepared.executeUpdate();
			logQuery(mstatementPrepared, mstrPreparedQuery, iResult, System.currentTimeMillis() - lStart);
			return iResult;
		}
		catch (SQLException e)
		{
			setError(e);
			log(Level.SEVERE,"Error executing prepared update SQL (" +(System.currentTimeMillis() - lStart) + " ms)<br />", e);
			
			finalizeTempLog();
			throw e;
		}
	}
	
	/**
	 * The ResultSet belongs to the shared plain statement, so running another statement on this
	 * object closes it under JDBC rules.
	 */
	public ResultSet executeQuery(String strQuery) throws SQLException
	{
		long lStart = System.currentTimeMillis();
		
		ResultSet rset = null;
		setTitle(strQuery);
		
		try
		{
			rset = getStatement().executeQuery(strQuery);
			logQuery(getStatement(), strQuery, null, System.currentTimeMillis() - lStart);
			return rset;
		}
		catch (SQLException e)
		{
			setError(e);
			log(Level.SEVERE,"Error executing query SQL (" +(System.currentTimeMillis() - lStart) + " ms)<br />"+ LUtil.string2safeXMLLog(strQuery), e);
			finalizeTempLog();
			throw e;
		}
	}
	
	public int executeUpdate(String strQuery) throws SQLException
	{
		long lStart = System.currentTimeMillis();
		
		setTitle(strQuery);
		
		try
		{
			int iResult = getStatement().executeUpdate(strQuery, Statement.RETURN_GENERATED_KEYS);
			logQuery(getStatement(), strQuery, iResult, System.currentTimeMillis() - lStart);
			return iResult;
		}
		catch (SQLException e)
		{
			setError(e);
			log(Level.SEVERE,"Error executing update SQL (" +(System.currentTimeMillis() - lStart) + " ms)<br />"+ LUtil.string2safeXMLLog(strQuery), e);
			finalizeTempLog();
			throw e;
		}
	}
	
	/**
	 * Asks the driver to return the named columns as generated keys.
	 */
	public int executeUpdate(String strQuery, String[] rgstrReturn) throws SQLException
	{
		long lStart = System.currentTimeMillis();
		setTitle(strQuery);
		try
		{
			int iRes = getStatement().executeUpdate(strQuery, rgstrReturn);
			logQuery(getStatement(), strQuery, iRes, System.currentTimeMillis() - lStart);
			return iRes;
		}
		catch (SQLException e)
		{
			setError(e);
			log(Level.SEVERE,"Error executing update SQL (" +(System.currentTimeMillis() - lStart) + " ms)<br />"+ LUtil.string2safeXMLLog(strQuery), e);
			finalizeTempLog();
			throw e;
		}
	}

	
	/**
	 * Flushes the temp log with elapsed ms since construction in its heading.
	 */
	public void finalizeTempLog()
	{
		logSQL(System.currentTimeMillis() - mlCreated, "SQL Query Log (" + (System.currentTimeMillis() - mlCreated) + " ms)");
	}
	
	public Connection getConnection() throws SQLException
	{
		return mconn;
	}
	
	public Throwable getError()
	{
		return merror;
	}
	
	/**
	 * Keys come from the last execution on the plain statement, not the prepared one.
	 */
	public ResultSet getGeneratedKeys() throws SQLException
	{
		return getStatement().getGeneratedKeys();
	}

	public ResultSet getGeneratedKeysFromPrepared() throws SQLException
	{
		return (mstatementPrepared == null ? null : mstatementPrepared.getGeneratedKeys());
	}

	public LogListener getLogListener()
	{
		return mlogListener;
	}
	
	public Logger getLogger()
	{
		return mlogger;
	}
	
	public String getLoggerID()
	{
		return mstrLogID;
	}

	public boolean getMoreResults() throws SQLException
	{
		return getStatement().getMoreResults();
	}
	
	private Map<Integer, Object> getPreparedParameters()
	{
		if (mmapPreparedParameter == null)
			mmapPreparedParameter = new HashMap<Integer, Object>();
		return mmapPreparedParameter;
	}
	
	/**
	 * Replaces the current prepared statement and clears the logged parameters; a timeout of 0
	 * means no limit in JDBC.
	 */
	public PreparedStatement getPreparedStatement(String strQuery) throws SQLException
	{
		mstrPreparedQuery = strQuery;
		setTitle(strQuery);
		getPreparedParameters().clear();
		mstatementPrepared = getConnection().prepareStatement(strQuery, Statement.RETURN_GENERATED_KEYS);
		mstatementPrepared.setQueryTimeout(0);
		
		return mstatementPrepared;
	}
	
	public ResultSet getResultSet() throws SQLException
	{
		return getStatement().getResultSet();
	}
	
	/**
	 * Created once and reused for every plain query, with scroll-insensitive, read-only results
	 * and no timeout.
	 */
	private Statement getStatement() throws SQLException
	{
		if (mstatement == null)
		{
			mstatement = getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			mstatement.setQueryTimeout(0);
		}
		return mstatement;
	}
	
	private StringBuffer getTempLog()
	{
		if (mstrTempLog == null)
			mstrTempLog = new StringBuffer();
		return mstrTempLog;
	}
	
	private void log(Level level, String strMessage)
	{
		log(level, strMessage, null);
	}
	
	/**
	 * Unlike doLog, this only appends to the temp log, which reaches the loggers at the next
	 * flush.
	 */
	private void log(Level level, String strMessage, Throwable e)
	{
		if (Level.SEVERE==level)
		{
			mfError = true;
		}
		getTempLog().append(LogUtil.wrapDiv(level, strMessage, e));
	}

	/**
	 * Failures while building the summary are logged as severe, which also marks the statement as
	 * failed.
	 */
	private void logQuery(Statement stmt, String strQuery, Object objResult, long lDuration)
	{
		StringBuffer strLog = new StringBuffer();
		try
		{
			getTempLog().append("<h5>Summary of database query (").append(lDuration).append(" ms)</h5>");
			getTempLog().append(LogUtil.wrapCollapsible("Query", LUtil.string2safeXMLLog(strQuery)));
			if (stmt instanceof PreparedStatement)
			{
				List<Object> lstParam = new ArrayList<Object>();
				// Pads with "?" up to each index, then fills slot index-1, so values set at 1 and
				// 3 give [v1, ?, v3] in any key order.
				for (int iParamIndex : getPreparedParameters().keySet())
				{
					// Parameters that were never set are shown as "?"
					while (lstParam.size()<iParamIndex)
						lstParam.add("?");
					lstParam.set(iParamIndex-1, getPreparedParameters().get(iParamIndex));
				}
				if (lstParam.size()>0)
				{
					strLog.setLength(0);
					strLog.append("<ol>");
					for (Object obj : lstParam)
					{
						// Values longer than 50 characters are folded into a collapsible block
						// labelled with their length.
						strLog.append("<li>").append(obj.toString().length()>50 ? LogUtil.wrapCollapsible("Long value " +obj.toString().length()+ " characters", StringUtil.htmlEscape(obj.toString())) : StringUtil.htmlEscape(obj.toString())).append("</li>"); 
					}
					strLog.append("</ol>");
					getTempLog().append(LogUtil.wrapCollapsible("Parameters", strLog.toString()));
				}
				lstParam = null;
			}
			
			String strRes = null;
			try
			{
				strRes = logResultSet(stmt.getResultSet());
			}
			catch (Exception e)
			{
				LogUtil.log(Level.SEVERE, "Could not get result set from database query", e);
			}
			if (strRes!=null && !strRes.isEmpty())
			{
				getTempLog().append(LogUtil.wrapCollapsible("Result", strRes));					
			}
			
			// executeQuery passes null, so plain queries show no return value.
			if (objResult != null)
			{
				getTempLog().append(" Return value: <b>").append(objResult).append("</b>");
			}
		}
		catch (Exception e)
		{
			log(Level.SEVERE,"Meta error while creating log", e);
		}
		
		strLog = null;
	}
	
	public static String logResultSet(ResultSet rset) throws SQLException
	{
		return "";
	}

	
	/**
	 * Appends the current title under the heading and attaches the stored error; emptying the
	 * buffer afterwards keeps the next flush from repeating entries.
	 */
	private void logSQL(long lDuration, String strTitle)
	{
		doLog(Level.FINER, LogUtil.wrapCollapsible(strTitle + (mstrTitle != null ? "<br />" +mstrTitle : ""), getTempLog().toString(), getError()), null);
		getTempLog().setLength(0);
	}
	
	public void setError(Throwable e)
	{
		merror = e;
	}
	
	public void setFetchSize(int iSize) throws SQLException
	{
		getStatement().setFetchSize(iSize);
	}
	
	public void setMaxRows(int iRows) throws SQLException
	{
		getStatement().setMaxRows(iRows);
	}
	
	/**
	 * Only the first 10 KB is captured for the log, and only from readers supporting mark;
	 * otherwise the logged value is empty. If the reset fails, the driver would read from
	 * mid-stream, so an SQLException is raised instead.
	 */
	public void setPreparedCharacterStream(int iIndex, Reader reader) throws SQLException
	{
		if (mstatementPrepared != null)
		{
			// Read the start of the stream for the log, then rewind it
			char[] rgcLog = new char[10*1024];
			int iRead = 0;
			if (reader.markSupported())
			{
				try
				{reader.mark(rgcLog.length); iRead = reader.read(rgcLog);}catch(IOException e){}
				try
				{reader.reset();}
				catch(IOException e)
				{throw new SQLException("Could not rewind character stream", e);}
			}
			// read returns -1 for an empty stream, and Math.max keeps the logged length at zero.
			getPreparedParameters().put(iIndex, new String(rgcLog, 0, Math.max(iRead, 0)));
			mstatementPrepared.setCharacterStream(iIndex, reader);
		}
	}
	
	/**
	 * Setters silently do nothing when no prepared statement exists.
	 */
	public void setPreparedInt(int iIndex, int iValue) throws SQLException
	{
		if (mstatementPrepared != null)
		{
			mstatementPrepared.setInt(iIndex, iValue);
			getPreparedParameters().put(iIndex, iValue);
		}
	}
	
	public void setPreparedNull(int iIndex, int iSQLType) throws SQLException
	{
		if (mstatementPrepared != null)
		{
			mstatementPrepared.setNull(iIndex, iSQLType);
			// Logged as the text <NULL> so the parameter list shows the slot as set.
			getPreparedParameters().put(iIndex, "<NULL>");
		}
	}
	
	public void setPreparedString(int iIndex, String strValue) throws SQLException
	{
		if (mstatementPrepared != null)
		{
			mstatementPrepared.setString(iIndex, strValue);
			getPreparedParameters().put(iIndex, strValue);
		}
	}
	
	/**
	 * A 120-character query becomes its first 50 characters plus "..." before HTML escaping.
	 */
	private void setTitle(String str)
	{
		mstrTitle = StringUtil.htmlEscape(str.length()>50 ? str.substring(0, 50) +"..." : str);
	}
}
