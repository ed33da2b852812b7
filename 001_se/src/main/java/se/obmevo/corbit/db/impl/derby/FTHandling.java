package se.obmevo.corbit.db.impl.derby;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import se.obmevo.IItemWrapper;
import se.obmevo.LogListener;
import se.obmevo.corbit.common.HandlingEvent;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.common.ItemWrapperUtil;
import se.obmevo.corbit.core.ServerHandlingModel;
import se.obmevo.corbit.core.service.CorbitDBServerThread;
import se.obmevo.corbit.core.util.LogLogger;
import se.obmevo.corbit.core.util.ServerHandlerManager;
import se.obmevo.corbit.db.AFTDatabaseTable;
import se.obmevo.corbit.db.FTStatement;
import se.obmevo.core.LUtil;

/**
 * The table that stores the handling models of the application.
 */
public class FTHandling extends AFTDatabaseTable
{
	/**
	 * The version this object represents.
	 */
	private static final int VERSION = 3;
	
	/**
	 * Creates a handling table.
	 * 
	 * @param thrParent The database thread that uses this table.
	 */
	public FTHandling(CorbitDBServerThread thrParent)
	{
		super(thrParent);
	}

	/**
	 * Returns the active objects for the given workflow. 
	 * 
	 * @param strWorkflowID The workflow object ID to get for.
	 * @param strSourceID The source object ID to get for.
	 * 
	 * @return The active objects. Never <code>null</code>, an empty list if none.
	 */
	public List<HandlingModel> getActiveObjects(
		String strWorkflowID, 
		String strSourceID, 
		int iLimitResult,
		Logger logger)
	{
		// Only the three active statuses are matched, the same set that initiate() moves to the
		// abrupted status at startup, so right after startup this returns an empty list. The
		// object ID is not filtered.
		return getHandlingModels(
			null, 
			strWorkflowID, 
			strSourceID, 
			Arrays.asList(
				new Integer[]{
					HandlingModel.STATUS_QUEUED, 
					HandlingModel.STATUS_SUSPENDED, 
					HandlingModel.STATUS_HANDLING}), 
			iLimitResult,
			logger);
	}
	
	/**
	 * Returns the current version of the table.
	 */
	@Override
	protected int getCurrentVersion()
	{
		// Raise this when the schema changes, and make updateTableFromVersion handle every older
		// version up to the new one.
		return VERSION;
	}
	
	/**
	 * Returns the SQL for creating the table. 
	 * 
	 * @return The SQL.
	 */
	@Override
	protected List<String> getCreateTableSQL()
	{
		List<String> lstQuery = new ArrayList<String>();
		// HANDLING_ID is an identity column, so inserts never supply it and read the generated key
		// back instead. HANDLING_ARCHIVED holds 0 or 1, derived from the status on every write.
		lstQuery.add(
			new StringBuilder("CREATE TABLE ").
				append(getSchemaAndTable()).
				append("(").
				append("HANDLING_ID INT NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY").
				append(", HANDLING_OBJECT_ID VARCHAR(512)").
				append(", HANDLING_SOURCE_DETECTED_ITEM_UID VARCHAR(512)").
				append(", HANDLING_WORKFLOW_VCID VARCHAR(128)").
				append(", HANDLING_SOURCE_VCID VARCHAR(128)").
				append(", HANDLING_START_TIME TIMESTAMP").
				append(" , HANDLING_END_TIME TIMESTAMP").
				append(" , HANDLING_DETECTED_TIME TIMESTAMP").
				append(" , HANDLING_SUSPENSION_END_TIME TIMESTAMP").
				append(" , HANDLING_SUSPENSION_COUNT INT").
				append(" , HANDLING_ARCHIVED SMALLINT"). // boolean
				append(" , HANDLING_STATUS INT").
				append(" , HANDLING_BUCKET_XML CLOB").
				append(" , HANDLING_SOURCE_OBJECT_XML CLOB").
				append(" , HANDLING_HANDLE_OBJECT_LIST_XML CLOB"). // Contains a list of objects to handle, just basic xml.
				append(" , HANDLING_SETUP_XML CLOB").
				append(")").
				toString());
		
		lstQuery.add(
			new StringBuilder("CREATE INDEX I_HANDLING_ARCHIVE ON ").
				append(getSchemaAndTable()).
				append(" (HANDLING_ARCHIVED)").
				toString());

		lstQuery.add(
			new StringBuilder("CREATE INDEX I_HANDLING_STATUS ON ").
				append(getSchemaAndTable()).
				append(" (HANDLING_STATUS)").
				toString());

		lstQuery.add(
			new StringBuilder("CREATE INDEX I_HANDLING_OBJECT_ID ON ").
				append(getSchemaAndTable()).
				append(" (HANDLING_OBJECT_ID)").
				toString());

		lstQuery.add(
			new StringBuilder("CREATE INDEX I_HANDLING_SOURCE_VCID ON ").
				append(getSchemaAndTable()).
				append(" (HANDLING_SOURCE_VCID)").
				toString());

		lstQuery.add(
			new StringBuilder("CREATE INDEX I_HANDLING_WORKFLOW_VCID ON ").
				append(getSchemaAndTable()).
				append(" (HANDLING_WORKFLOW_VCID)").
				toString());

		// This composite index serves lookups that filter on object ID, workflow and source
		// together.
		lstQuery.add(
			new StringBuilder("CREATE INDEX I_HANDLING_ID ON ").
				append(getSchemaAndTable()).
				append(" (HANDLING_OBJECT_ID,HANDLING_WORKFLOW_VCID,HANDLING_SOURCE_VCID)").
				toString());

		return lstQuery;
	}

	/**
	 * Returns handling models from the database.
	 * 
	 * @param strObjectID The object ID or <code>null</code> to exclude in the lookup.
	 * @param strWorkflowVCID The workflow virtual content ID or <code>null</code> to exclude in the lookup.
	 * @param strSourceVCID The source virtual content ID or <code>null</code> to exclude in the lookup.
	 * @param lstStatus The status to filter on.
	 * @param iLimitResult The maximum number of results returned.
	 * @param logger The logger to receive any errors.
	 * 
	 * @return The matching handlers. Never <code>null</code>, an empty list if none.
	 */
	public synchronized List<HandlingModel> getHandlingModels(
		String strObjectID, 
		String strWorkflowVCID, 
		String strSourceVCID, 
		List<Integer> lstStatus, 
		int iLimitResult,
		Logger logger)
	{
		FTStatement stmt = null;
		String strQuery = null;
		StringBuffer strWhere = new StringBuffer();
		StringBuffer strQueryStatus = new StringBuffer();
		ResultSet rset = null;
		List<HandlingModel> lstData = new ArrayList<HandlingModel>();
		HandlingModel dataTmp = null;
		List<IItemWrapper> lstHandleItem = null;
		List<HandlingEvent> lstEvent = null;
		strQuery = new StringBuilder(
			"SELECT HANDLING_ID, HANDLING_OBJECT_ID, HANDLING_SOURCE_DETECTED_ITEM_UID, HANDLING_WORKFLOW_VCID, HANDLING_SOURCE_VCID, HANDLING_START_TIME, HANDLING_END_TIME, HANDLING_DETECTED_TIME, HANDLING_SUSPENSION_END_TIME, HANDLING_SUSPENSION_COUNT, HANDLING_ARCHIVED, HANDLING_STATUS, HANDLING_BUCKET_XML, HANDLING_SOURCE_OBJECT_XML, HANDLING_HANDLE_OBJECT_LIST_XML, HANDLING_SETUP_XML FROM ").
			append(getSchemaAndTable()).
			toString();
		
		// Statuses are joined without quotes because they are ints. For example, [3, 7] becomes
		// "3,7". A null or empty list adds no status filter at all.
		int iM = lstStatus == null ? 0 : lstStatus.size();
		for(int i = 0; i < iM; i++)
		{
			strQueryStatus.append(strQueryStatus.length() > 0 ? "," : "").append(lstStatus.get(i));
		}
		
		// Single quotes are doubled so the values stay inside the SQL string literals
		if(strObjectID != null && strObjectID.length() > 0)
		{
			strWhere.append(strWhere.length() > 0 ? " AND" : "").append(" HANDLING_OBJECT_ID='").append(strObjectID.replace("'", "''")).append("'");
		}
		
		if(strWorkflowVCID != null && strWorkflowVCID.length() > 0)
		{
			strWhere.append(strWhere.length() > 0 ? " AND" : "").append(" HANDLING_WORKFLOW_VCID='").append(strWorkflowVCID.replace("'", "''")).append("'");
		}
		
		if(strSourceVCID != null && strSourceVCID.length() > 0)
		{
			strWhere.append(strWhere.length() > 0 ? " AND" : "").append(" HANDLING_SOURCE_VCID='").append(strSourceVCID.replace("'", "''")).append("'");
		}

		if(strQueryStatus != null && strQueryStatus.length() > 0)
		{
			strWhere.append(strWhere.length() > 0 ? " AND" : "").append(" HANDLING_STATUS IN (").append(strQueryStatus.toString()).append(")");
		}

		
		// With no filters, the whole table is read, bounded only by iLimitResult.
		if(strWhere.length() > 0)
		{
			strQuery += " WHERE " + strWhere.toString();
		}
		
		try
		{
			stmt = getParent().getStatement(logger == null ? CorbitDBServerThread.createLogger("Get handlers") : new LogLogger(logger), true);
			// A limit of zero or below means no row limit.
			if(iLimitResult > 0)
			{
				stmt.setMaxRows(iLimitResult);
			}
			stmt.executeQuery(strQuery);
			// Every result set the statement yields is read, not only the first.
			do
			{
				rset = stmt.getResultSet();
				while(rset != null && rset.next())
				{
					dataTmp = new ServerHandlingModel();
					// The model stays silent while it is being filled, so the setters below do not
					// log or notify as if it were a live change. The finally block restores this
					// even when a row fails.
					dataTmp.setSilent(true);
					dataTmp.setLogSilent(true);
					// A failure on one row is logged and that row is skipped. The remaining rows
					// are still returned.
					try
					{
						dataTmp.setObjectID(rset.getString("HANDLING_OBJECT_ID"));
						dataTmp.setSourceObject(ItemWrapperUtil.getItem(StringUtil.getXMLRootElement(getClobText(rset.getClob("HANDLING_SOURCE_OBJECT_XML")))));
						dataTmp.setXML(StringUtil.getXMLRootElement(getClobText(rset.getClob("HANDLING_SETUP_XML"))));
						// The database ID must be set before the events are loaded, because they
						// are looked up by this ID.
						dataTmp.setDatabaseID(rset.getInt("HANDLING_ID"));
						// The objects to handle are stored as a separate list
						lstHandleItem = ServerHandlerManager.parseItemList(getClobText(rset.getClob("HANDLING_HANDLE_OBJECT_LIST_XML")));
						if(lstHandleItem != null)
						{
							for(IItemWrapper wrapper : lstHandleItem)
							{
								dataTmp.addObjectToHandle(wrapper);
							}
						}
						
						// Load events
						lstEvent = getParent().getHandlerHandlingEvent().getEventsForHandler(dataTmp.getDatabaseID(), null);
						if(lstEvent != null)
						{
							for(HandlingEvent event : lstEvent)
							{
								dataTmp.addEvent(event);
							}
						}
						
						lstData.add(dataTmp);
					}
					catch(Throwable t)
					{
						LUtil.log(Level.SEVERE, "Error when getting handling model", t);
						if(logger != null)
						{
							logger.log(Level.SEVERE, "Error when getting handling model", t);
						}
					}
					finally
					{
						// Restore normal logging
						dataTmp.setLogSilent(false);
						dataTmp.setSilent(false);
					}
				}
			}
			while(stmt.getMoreResults());
		}
		catch(SQLException e)
		{
			LUtil.log(Level.SEVERE, "Error when getting active objects for workflow " + strWorkflowVCID, e);
			if(logger != null)
			{
				logger.log(Level.SEVERE, "Error when getting active objects for workflow " + strWorkflowVCID, e);
			}
		}
		finally
		{
			if(stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch(Exception eI)
				{}
			}
		}
		stmt = null;
		strQuery = null;
		strWhere = null;
		strQueryStatus = null;
		rset = null;
		lstHandleItem = null;
		lstEvent = null;
		return lstData;
	}

	/**
	 * Returns the name of the table.
	 * 
	 * @return The name of the table. Never <code>null</code>.
	 */
	@Override
	public String getTableName()
	{
		return "FT_HANDLING";
	}
	
	/**
	 * Inserts or updates the handling model.
	 * 
	 * @param handler The model to insert or update.
	 * @param logger The logger.
	 * 
	 * @throws SQLException If a database error occur.
	 */
	public synchronized void handlerChanged(
		HandlingModel handler,
		LogListener logger) throws SQLException
	{
		FTStatement stmt = null;
		PreparedStatement prep = null;
		
		try
		{
			stmt = getParent().getStatement(logger == null ? CorbitDBServerThread.createLogger("Change handling status") : logger, true);
			// A negative database ID marks a model that was never stored. insertHandling sets the
			// generated ID on it.
			if(handler.getDatabaseID() < 0)
			{
				if(handler != null)
				{
					handler.log(Level.FINER, "Handler is not yet saved to backend, inserts");
				}
				insertHandling(stmt, handler, logger);
			}
			else
			{
				// The workflow and source VCIDs are not in the SET list, so they keep the values
				// written at insert. The ID is an int and is appended to the SQL directly.
				prep = stmt.getPreparedStatement(
					new StringBuilder("UPDATE ").
						append(getSchemaAndTable()).
						append(" SET").
						append(" HANDLING_OBJECT_ID=?").
						append(", HANDLING_START_TIME=?").
						append(", HANDLING_END_TIME=?").
						append(", HANDLING_DETECTED_TIME=?").
						append(", HANDLING_SUSPENSION_END_TIME=?").
						append(", HANDLING_SUSPENSION_COUNT=?").
						append(", HANDLING_ARCHIVED=?").
						append(", HANDLING_STATUS=?").
						append(", HANDLING_BUCKET_XML=?").
						append(", HANDLING_SOURCE_OBJECT_XML=?").
						append(", HANDLING_HANDLE_OBJECT_LIST_XML=?").
						append(", HANDLING_SOURCE_DETECTED_ITEM_UID=?").
						append(", HANDLING_SETUP_XML=?").
						append(" WHERE HANDLING_ID=").
						append(handler.getDatabaseID()).
						toString());
				
				stmt.setPreparedString(1, handler.getObjectID());
				// Times of zero or below are stored as NULL. For example, a start time of 0 gives
				// a NULL HANDLING_START_TIME.
				if(handler.getHandlingStartTime() > 0)
				{
					stmt.setPreparedString(2, getTime(new Date(handler.getHandlingStartTime())));
				}
				else
				{
					stmt.setPreparedNull(2, Types.TIMESTAMP);
				}
				if(handler.getHandlingEndTime() > 0)
				{
					stmt.setPreparedString(3, getTime(new Date(handler.getHandlingEndTime())));
				}
				else
				{
					stmt.setPreparedNull(3, Types.TIMESTAMP);
				}
				if(handler.getDetectedTime() > 0)
				{
					stmt.setPreparedString(4, getTime(new Date(handler.getDetectedTime())));
				}
				else
				{
					stmt.setPreparedNull(4, Types.TIMESTAMP);
				}
				if(handler.getSuspensionEndTime() > 0)
				{
					stmt.setPreparedString(5, getTime(new Date(handler.getSuspensionEndTime())));
				}
				else
				{
					stmt.setPreparedNull(5, Types.TIMESTAMP);
				}
				stmt.setPreparedInt(6, handler.getSuspensionCount());
				// The archived flag is always derived from the status, so the archive index stays
				// consistent with HANDLING_STATUS.
				stmt.setPreparedInt(7, isStatusArchived(handler.getStatus()) ? 1 : 0);
				stmt.setPreparedInt(8, handler.getStatus());
				stmt.setPreparedCharacterStream(9, new StringReader(StringUtil.formatXML(handler.getStrongBucketXML())));
				// A null source object is stored as an empty string.
				stmt.setPreparedCharacterStream(10, new StringReader((handler.getSourceObject() == null ? "" : StringUtil.formatXML(handler.getSourceObject().toXML()))));
				stmt.setPreparedCharacterStream(11, new StringReader(ServerHandlerManager.getItemList(handler.getObjectsToHandle())));
				stmt.setPreparedString(12, handler.getSourceDetectedItemUID());
				stmt.setPreparedCharacterStream(13, new StringReader(StringUtil.formatXML(handler.toXML())));
				
				// If no row matched the ID, the model is inserted instead. It then receives a new
				// generated ID in place of the old one.
				if(stmt.executePreparedStatementUpdate() == 0)
				{
					if(handler != null)
					{
						handler.log(Level.FINER, "Handler was not present in backend, inserts");
					}
					insertHandling(stmt, handler, logger);
				}
			}
		}
		catch(SQLException | TransformerException | IOException e)
		{
			// Only an SQLException reaches the caller. XML and IO errors are logged and then
			// dropped, so the caller cannot tell this write from a successful one.
			if(LUtil.isLogging(Level.SEVERE))
			{
				LUtil.log(Level.SEVERE, "Error when changing handling status on handler " + handler.getObjectInfoHTML(), e);
			}
			if(e instanceof SQLException)
			{
				throw (SQLException)e;
			}
		}
		finally
		{
			if(stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch(Exception eI)
				{}
			}
		}
		
		stmt = null;
	}

	/**
	 * The initiate of this database table.
	 * Resets the status of handlers that were left creating or running.
	 */
	@Override
	public void initiate()
	{
		FTStatement stmt = null;

		// Move all handlers with status 0, 1 or -10 to status 13.
		try
		{
			// At startup, handlers left queued, handling or suspended by the previous run are
			// marked abrupted, so they are not treated as active again.
			stmt = getParent().getStatement(CorbitDBServerThread.createLogger("Initiate - Remove queued handlers"), true);
			stmt.executeUpdate(
				new StringBuilder("UPDATE ").
					append(getSchemaAndTable()).
					append(" SET HANDLING_STATUS=").append(HandlingModel.STATUS_HANDLED_ABRUPTED).
					append(" WHERE ").
					append("HANDLING_STATUS IN (").
					append(HandlingModel.STATUS_QUEUED).
					append(", ").
					append(HandlingModel.STATUS_HANDLING).
					append(", ").
					append(HandlingModel.STATUS_SUSPENDED).
					append(")").
					toString());  
		}
		catch(SQLException e)
		{
			LUtil.log(Level.SEVERE, "Error updating table " + getTableName(), e);
		}
		
		try
		{
			stmt.close();
		}
		catch(Exception e)
		{}
		stmt = null;
	}

	/**
	 * Inserts a handling model.
	 * 
	 * @param stmt The statement to use.
	 * @param handler The handling model to insert.
	 * @param logger The logger.
	 * 
	 * @throws SQLException If a database error occur.
	 * @throws TransformerException If an xml error occur.
	 * @throws IOException If an IO error occur.
	 */
	private void insertHandling(
		FTStatement stmt,
		HandlingModel handler,
		LogListener logger) throws 
			SQLException,
			TransformerException,
			IOException
	{
		ResultSet rset = null;
		PreparedStatement prep = null;
		
		// This uses the same derivation as the update path, so an insert and a later update agree
		// on the flag.
		boolean fArchived = isStatusArchived(handler.getStatus());
	
		prep = stmt.getPreparedStatement(
			new StringBuilder("INSERT INTO ").
				append(getSchemaAndTable()).
				append(" (").
				append("HANDLING_OBJECT_ID").
				append(", HANDLING_WORKFLOW_VCID").
				append(", HANDLING_SOURCE_VCID").
				append(" , HANDLING_START_TIME").
				append(" , HANDLING_END_TIME").
				append(" , HANDLING_DETECTED_TIME").
				append(", HANDLING_SUSPENSION_END_TIME").
				append(", HANDLING_SUSPENSION_COUNT").
				append(" , HANDLING_ARCHIVED").
				append(" , HANDLING_STATUS").
				append(", HANDLING_BUCKET_XML").
				append(", HANDLING_SOURCE_OBJECT_XML").
				append(", HANDLING_HANDLE_OBJECT_LIST_XML").
				append(", HANDLING_SOURCE_DETECTED_ITEM_UID").
				append(", HANDLING_SETUP_XML").
				append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").
				toString());
		
		stmt.setPreparedString(1, handler.getObjectID());
		stmt.setPreparedString(2, handler.getWorkflowVCID());
		stmt.setPreparedString(3, handler.getSourceVCID());
		if(handler.getHandlingStartTime() > 0)
		{
			stmt.setPreparedString(4, getTime(new Date(handler.getHandlingStartTime())));
		}
		else
		{
			stmt.setPreparedNull(4, Types.TIMESTAMP);
		}
		if(handler.getHandlingEndTime() > 0)
		{
			stmt.setPreparedString(5, getTime(new Date(handler.getHandlingEndTime())));
		}
		else
		{
			stmt.setPreparedNull(5, Types.TIMESTAMP);
		}
		if(handler.getDetectedTime() > 0)
		{
			stmt.setPreparedString(6, getTime(new Date(handler.getDetectedTime())));
		}
		else
		{
			stmt.setPreparedNull(6, Types.TIMESTAMP);
		}
		if(handler.getSuspensionEndTime() > 0)
		{
			stmt.setPreparedString(7, getTime(new Date(handler.getSuspensionEndTime())));
		}
		else
		{
			stmt.setPreparedNull(7, Types.TIMESTAMP);
		}
		stmt.setPreparedInt(8, handler.getSuspensionCount());
		stmt.setPreparedInt(9, fArchived ? 1 : 0);
		stmt.setPreparedInt(10, handler.getStatus());
		stmt.setPreparedCharacterStream(11, new StringReader(StringUtil.formatXML(handler.getStrongBucketXML())));
		stmt.setPreparedCharacterStream(12, new StringReader((handler.getSourceObject() == null ? "" : StringUtil.formatXML(handler.getSourceObject().toXML()))));
		stmt.setPreparedCharacterStream(13, new StringReader(ServerHandlerManager.getItemList(handler.getObjectsToHandle())));
		stmt.setPreparedString(14, handler.getSourceDetectedItemUID());
		stmt.setPreparedCharacterStream(15, new StringReader(StringUtil.formatXML(handler.toXML())));
		
		stmt.executePreparedStatementUpdate();
		
		// If several keys come back, the last one wins. If none come back, the model keeps its
		// previous ID.
		rset = stmt.getGeneratedKeysFromPrepared();
		while(rset != null && rset.next())
		{
			handler.setDatabaseID(rset.getInt(1));
		}
	
		rset = null;
		prep = null;
	}
	
	/**
	 * Returns whether or not the handling status is part of archive states or not.
	 * When a state is in a state that's not considered to be possible to handle we call it "archive".
	 * 
	 * @return <code>true</code> If the status represents a archive status (not possible to handle).
	 * <code>false</code> if the status is a status that we will be able to handle, thus not in archive.
	 */
	public static boolean isStatusArchived(int iStatus)
	{
		// STATUS_HANDLED_ABRUPTED is not listed, so handlers marked abrupted at startup keep
		// HANDLING_ARCHIVED at 0.
		if(
			iStatus == HandlingModel.STATUS_HANDLED_FAILED ||
			iStatus == HandlingModel.STATUS_HANDLED_IGNORED ||
			iStatus == HandlingModel.STATUS_HANDLED_OK ||
			iStatus == HandlingModel.STATUS_REMOVED)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Updates from the given version.
	 * 
	 * @param iVersion The version to update from.
	 * @param statement The pre-created statement to be used, <code>null</code> if none.
	 */
	@Override
	protected int updateTableFromVersion(int iVersion, FTStatement statement)
	{
		FTStatement stmt = null;
		
		// Versions 1 and 2 both pass through here. The data is copied into the new NC column
		// before the old column is dropped, and NC then takes the old name. The four steps depend
		// on each other and must run in this order. A failure part way is only logged.
		if(iVersion <= 2)
		{
			try
			{
				stmt = getParent().getStatement(CorbitDBServerThread.createLogger("Update table from version " + iVersion), true);
				// Copy to NC
				stmt.executeUpdate("ALTER TABLE " + getSchemaAndTable() + " ADD COLUMN NC CLOB");
				stmt.executeUpdate("UPDATE " + getSchemaAndTable() + " SET NC=HANDLING_SOURCE_OBJECT_XML");
				// Drop old column
				stmt.executeUpdate("ALTER TABLE " + getSchemaAndTable() + " DROP COLUMN HANDLING_SOURCE_OBJECT_XML");
				// Rename	NC to HANDLING_SOURCE_OBJECT_XML
				stmt.executeUpdate("RENAME COLUMN " + getSchemaAndTable() + ".NC TO HANDLING_SOURCE_OBJECT_XML");			
			}
			catch(SQLException e)
			{
				LUtil.log(Level.SEVERE, "Error updating table " + getTableName(), e);
			}
		}
		
		// Version 1 runs the column rebuild above first and only then gets HANDLING_SETUP_XML, so
		// the order of these two blocks matters.
		if(iVersion == 1)
		{
			try
			{
				stmt = getParent().getStatement(CorbitDBServerThread.createLogger("Update table from version " + iVersion), true);
				// Add the new column
				stmt.executeUpdate("ALTER TABLE " + getSchemaAndTable() + " ADD HANDLING_SETUP_XML CLOB");
			}
			catch(SQLException e)
			{
				LUtil.log(Level.SEVERE, "Error updating table " + getTableName(), e);
			}
		}
		
		// VERSION is returned whatever the outcome of the steps above.
		return VERSION;
	}
}
