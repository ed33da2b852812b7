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

import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.core.CorbitServer;
import se.obmevo.corbit.core.ServerWorkflowModel;
import se.obmevo.corbit.core.service.CorbitDBServerThread;
import se.obmevo.corbit.db.AFTDatabaseTable;
import se.obmevo.corbit.db.FTStatement;
import se.obmevo.core.LUtil;

/**
 * This class holds the FT_WORKFLOW table
 */
public class FTWorkflow extends AFTDatabaseTable
{
	/*
	** Constants
	*/

	/**
	 * Class version
	 */
	private final static int VERSION = 1;

	/*
	** Constructor
	*/

	/**
	 * Constructor.
	 */
	public FTWorkflow( CorbitDBServerThread thrParent )
	{
		super( thrParent );
	}

	/**
	 * Deletes the workflow specified
	 * @param strVCID The VCID of the workflow to delete
	 * @param strUserVCID The user doing the deletion
	 * @return true if deletion was successful
	 */
	public boolean deleteWorkflow( String strVCID, String strUserVCID )
						throws SQLException, TransformerException, IOException
	{
		// Soft delete: the row stays in the table with W_DELETED set to 1, and every stored
		// version of this VCID is marked, not just the current one.
		String				strQuery = null;
		FTStatement	stmt = null;
		PreparedStatement	prep = null;
		int						iUpdateCount = 0;
		
		try
		{
			stmt = CorbitServer.getDBServer().getStatement( CorbitDBServerThread.createLogger(
					"Deletes workflow " + strVCID ), true );
			strQuery = "UPDATE " + getSchemaAndTable()
				+ " SET W_DELETED=1, W_CHANGE_USER_VCID=? WHERE W_VCID=?";
			prep = stmt.getPreparedStatement( strQuery );
			prep.setString( 1, strUserVCID );
			prep.setString( 2, strVCID );
			iUpdateCount = prep.executeUpdate();
		}
		catch ( SQLException e )
		{
			if ( LUtil.isLogging( Level.SEVERE ) )
				LUtil.log( Level.SEVERE, 
					"Could not delete workflow<br />"
						+ LUtil.string2safeXMLLog( strQuery ),
					e );
			throw e;
		}
		finally
		{
			if ( stmt != null ) try { stmt.close(); } catch ( Exception e ) { }
		}
		stmt = null;
		strQuery = null;
		
		// True when at least one version row matched the VCID. An unknown VCID updates zero rows
		// and yields false instead of an exception.
		if ( iUpdateCount > 0 ) return true;
		return false;
	}

	// ==========================================================================
	// Internal methods
	// ==========================================================================
	
	/*
	** Helper methods
	*/

	/**
	 * Returns the version of this class<br />
	 * All classes extending this class should keep a static final integer
	 * describing the version of the class. This version will then be
	 * saved into the database and is used to be able to upgrade the 
	 * database during runtime.
	 * @return version of the class
	 */
	@Override
	protected int getCurrentVersion()
	{
		return VERSION;
	}	

	/**
	 * Returns a list of all SQL statements needed to create this table
	 */
	@Override
	protected List<String> getCreateTableSQL()
	{
		List<String> lstQuery = new ArrayList<String>();
		lstQuery.add( "CREATE TABLE " + getSchemaAndTable()
			+ "(W_ID INT NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY,"
			+ " W_DELETED INT DEFAULT 0,"
			+ " W_VIID VARCHAR(64),"
			+ " W_VCID VARCHAR(128),"
			+ " W_TIME_CHANGE TIMESTAMP,"
			+ " W_CHANGE_USER_VCID VARCHAR(64),"
			+ " W_VERSION INT,"
			+ " W_VERSION_FLAG INT,"
			+ " W_SETUP_XML CLOB"
			+ ")" );
		// Serves the W_VERSION_FLAG=1 filter that every read in getWorkflows uses.
		lstQuery.add( "CREATE INDEX I_W_VERSION ON " + getSchemaAndTable() 
			+ " (W_VERSION_FLAG, W_VERSION)" );
		lstQuery.add( "CREATE INDEX I_W_VCID ON " + getSchemaAndTable() 
			+ " (W_VCID)" );
		lstQuery.add( "CREATE INDEX I_W_VIID ON " + getSchemaAndTable() 
			+ " (W_VIID)" );
		return lstQuery;
	}
	
	/**
	 * Get the table name
	 */
	@Override
	public String getTableName()
	{
		return "FT_WORKFLOW";
	}
	
	/**
	 * Returns a list of the current versions of the workflows
	 * @param strVCID The workflow to get, if null or empty --> all workflows are returned
	 * @param strVIID If not null or empty, only workflows with this VIID are returned
	 * @param fIgnoreDeleted If true then deleted workflows are ignored
	 * @return List of workflow models
	 */
	public List<IWorkflowModel> getWorkflows( String strVCID, String strVIID, boolean fIgnoreDeleted )
															throws IOException
	{
		StringBuffer							strQuery = null;
		FTStatement								statement = null;
		PreparedStatement					prep = null;
		ResultSet										rset = null;
		IWorkflowModel	data = null;
		List<IWorkflowModel>		lstData = new ArrayList<IWorkflowModel>();
		
		strQuery = new StringBuffer(
					"SELECT "
				+ " W_ID"
				+ ", W_DELETED"
				+ ", W_VIID"
				+ ", W_VCID"
				+ ", W_TIME_CHANGE"
				+ ", W_CHANGE_USER_VCID"
				+ ", W_VERSION"
				+ ", W_VERSION_FLAG"
				+ ", W_SETUP_XML"
				+ " FROM " + getSchemaAndTable()
				+ " WHERE W_VERSION_FLAG=1" );
		// Every filter is ANDed onto the base condition W_VERSION_FLAG=1, so only the current
		// version of each workflow is returned, never older versions.
		if ( fIgnoreDeleted ) strQuery.append( " and W_DELETED=0" );
		// The placeholders are added in a fixed order, VCID then VIID. The binding below must test
		// the same conditions in the same order so that the parameter indexes match.
		if ( strVCID != null && strVCID.length() > 0 )
			strQuery.append( " and W_VCID=?" );
		if ( strVIID != null && strVIID.length() > 0 )
			strQuery.append( " and W_VIID=?" );
				
		try
		{
			statement = getParent().getStatement( 
				CorbitDBServerThread.createLogger( 
					"Get workflow"
					+ ((strVCID != null && strVCID.length() > 0)
						? " VCID-" + strVCID
						: "")
					+ ((strVIID != null && strVIID.length() > 0)
						? " VIID-" + strVIID
						: "") ), true );
			
			prep = statement.getPreparedStatement( strQuery.toString() );
			// Start at 1 and advance only for filters that were appended. With only a VIID given,
			// it binds to index 1.
			int iParam = 1;
			if ( strVCID != null && strVCID.length() > 0 )
				prep.setString( iParam++, strVCID );
			if ( strVIID != null && strVIID.length() > 0 )
				prep.setString( iParam++, strVIID );
			rset = prep.executeQuery();
			while ( rset != null && rset.next() )
			{
				// A row that fails to convert is logged and skipped, so one bad XML document does
				// not drop the rest of the list.
				try
				{
					data = CorbitServer.getWorkflowManager().createWorkflow();
					data.setXML( StringUtil.getXMLRootElement( 
									getClobText( rset.getClob( "W_SETUP_XML" ) ) ) );
					data.setDatabaseID( rset.getInt( "W_ID" ) );
					data.setDatabaseDeleted( rset.getInt( "W_DELETED" ) == 1 ? true : false );
					lstData.add( data );
				}
				catch ( Exception e )
				{
					if ( getParent().isLogging( Level.SEVERE ) )
						getParent().log( Level.SEVERE, 
							"Could not get single workflow: " 
							+ rset.getString( "W_ID" ),
							e );
				}
			}
		}
		catch ( Exception e )
		{
			if ( getParent().isLogging( Level.SEVERE ) )
				getParent().log( Level.SEVERE, "Could not get workflow", e );
			throw new IOException( "Could not get workflow", e );
		}
		finally
		{
			if ( statement != null ) try { statement.close(); } catch( Exception e ) { }
		}
		strQuery = null;
		statement = null;
		rset = null;
		data = null;
		return lstData;
	}
	
	/**
	 * Saves a ServerWorkflowModel as a new version, the VCID should be set.
	 * @param data The workflow to save
	 * @param strUserVCID The user doing the saving
	 * @return The saved workflow
	 */
	public ServerWorkflowModel saveWorkflow( ServerWorkflowModel data, String strUserVCID )
				throws SQLException, TransformerException, IOException
	{
		String								strQuery = null;
		FTStatement						stmt = null;
		PreparedStatement	prep = null;
		ResultSet							rset = null;
		Date									dateSave = new Date();
		List<IWorkflowModel>	lstLatest = null;
		int										iVersion = data.getVersion();
		boolean								fDeleted = false;
		
		try
		{
			stmt = CorbitServer.getDBServer().getStatement( 
					CorbitDBServerThread.createLogger( 
						"Saves workflow " + data.getName() ), true );
			
			//
			// Increase DB Version by one and set Deleted if needed
			//
			lstLatest = getWorkflows( data.getVCID(), null, false );
			// The next version comes from the current row. With no earlier row the version is 1; a
			// current row at version 3 gives version 4.
			iVersion = lstLatest.size() == 0 ? 1 : lstLatest.get( 0 ).getVersion() + 1;
			// A new version inherits the deleted flag, so saving never revives a deleted workflow.
			fDeleted = lstLatest.size() == 0 ? false : lstLatest.get( 0 ).isDatabaseDeleted();
			data.setVersion( iVersion );		
			
			//
			// First create a new workflow with version_flag = 1
			//
			prep = stmt.getPreparedStatement(
				"INSERT INTO " + getSchemaAndTable() 
					+ "(W_DELETED"
					+ ", W_VIID"
					+ ", W_VCID"
					+ ", W_TIME_CHANGE"
					+ ", W_CHANGE_USER_VCID"
					+ ", W_VERSION"
					+ ", W_VERSION_FLAG"				
					+ ", W_SETUP_XML)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?)" );
			// The insert is bound through stmt, not prep. This relies on FTStatement tracking the
			// prepared statement it handed out last.
			stmt.setPreparedInt( 1, fDeleted ? 1 : 0 );
			stmt.setPreparedString( 2, data.getVIID() );
			stmt.setPreparedString( 3, data.getVCID() );
			stmt.setPreparedString( 4, getTime( dateSave ) );
			stmt.setPreparedString( 5, strUserVCID );
			stmt.setPreparedInt( 6, data.getVersion() );
			stmt.setPreparedInt( 7, 1 );
			// The XML is formatted and then filtered before storage. getWorkflows reads it back
			// through getXMLRootElement.
			stmt.setPreparedCharacterStream( 8, new StringReader(
				LUtil.filterDBValue( StringUtil.formatXML( data.toXML() ), false, 
									true ) ) );
			
			stmt.executePreparedStatementUpdate();
			
			// Generated keys are read because W_ID is an identity column. The database ID and the
			// modification time are set only when a key is returned.
			rset = stmt.getGeneratedKeysFromPrepared();
			while ( rset != null && rset.next() )
			{
				data.setDatabaseID( rset.getInt( 1 ) );
				data.setModificationTime( dateSave.getTime() );
			}
			try { rset.close(); } catch ( Exception e ) { }
			try { prep.close(); } catch ( Exception e ) { }
			
			//
			// Then set all earlier workflows to version_flag = 0
			//
			strQuery = "UPDATE " + getSchemaAndTable() 
				+ " SET W_VERSION_FLAG=0, " 
				+ " W_CHANGE_USER_VCID=?"
				+ " WHERE W_VCID=? AND W_VERSION<?";
			prep = stmt.getPreparedStatement( strQuery );
			prep.setString( 1, strUserVCID );
			prep.setString( 2, data.getVCID() );
			prep.setInt( 3, iVersion );
			// The insert and the update are not wrapped in a transaction here. A failed insert
			// leaves the earlier row flagged as current.
			prep.executeUpdate();
			prep.close();
		}
		catch ( SQLException e )
		{
			if ( LUtil.isLogging( Level.SEVERE ) )
				LUtil.log( Level.SEVERE, 
					"Could not save workflow<br />"
						+ LUtil.string2safeXMLLog( strQuery ),
					e );
			throw e;
		}
		finally
		{
			if ( stmt != null ) try { stmt.close(); } catch ( Exception e ) { }
		}
		stmt = null;
		strQuery = null;
		rset = null;
		dateSave = null;
		lstLatest = null;
		prep = null;
		return data;
	}
	
	/**
	 * Updates the table from version # to version #+1
	 * @param iVersion If this version
	 * @return the new version
	 */
	@Override
	protected int updateTableFromVersion( int iVersion, FTStatement statement )
	{
		// At VERSION 1 there are no upgrade steps, so any older version jumps straight to the
		// current one.
		return VERSION;
	}
}
