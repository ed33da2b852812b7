/*
 * Runs an embedded Apache Derby database for the server. doSetup points derby.system.home at an
 * "_db" folder under the server root folder and then builds the schema through initDB, doStart
 * loads the embedded driver, and doStop shuts the whole Derby system down. Connections come from
 * one lazily created pool data source for a database named "Corbit", and each connection is
 * wrapped in an FTStatement with optional logging. Table handlers are created on first request,
 * each receiving this thread. initDB runs the general setup and then every handler in a fixed
 * order through one shared statement.
 */
package se.obmevo.corbit.core.service;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.derby.jdbc.EmbeddedConnectionPoolDataSource;
import org.apache.derby.jdbc.EmbeddedDriver;

import se.obmevo.LogListener;
import se.obmevo.corbit.common.FTLogger;
import se.obmevo.corbit.core.util.ServerPropertiesManager;
import se.obmevo.corbit.db.AFTDatabaseTable;
import se.obmevo.corbit.db.FTStatement;
import se.obmevo.corbit.db.FTStreamedStatement;
import se.obmevo.corbit.db.impl.derby.FTConfig;
import se.obmevo.corbit.db.impl.derby.FTCustomizedIPTC;
import se.obmevo.corbit.db.impl.derby.FTCustomizedXMP;
import se.obmevo.corbit.db.impl.derby.FTExternalTool;
import se.obmevo.corbit.db.impl.derby.FTGeneral;
import se.obmevo.corbit.db.impl.derby.FTHandling;
import se.obmevo.corbit.db.impl.derby.FTHandlingEvent;
import se.obmevo.corbit.db.impl.derby.FTHistory;
import se.obmevo.corbit.db.impl.derby.FTSMTP;
import se.obmevo.corbit.db.impl.derby.FTSession;
import se.obmevo.corbit.db.impl.derby.FTSystemBucket;
import se.obmevo.corbit.db.impl.derby.FTUser;
import se.obmevo.corbit.db.impl.derby.FTWComponent;
import se.obmevo.corbit.db.impl.derby.FTWorkflow;
import se.obmevo.core.LUtil;

public class CorbitDBServerThread extends ACorbitServiceThread
{
	public static final int TYPE_DERBY = 1;
	/**
	 * TYPE is fixed to TYPE_DERBY, so every switch on it in this class takes only the Derby
	 * branch.
	 */
	public static final int TYPE = TYPE_DERBY;

	/**
	 * Built on first use by getDerbyPool and then shared by every connection this thread hands
	 * out.
	 */
	private EmbeddedConnectionPoolDataSource mpoolDerby;

	// Various handlers for creating, updating and retrieving data
	private FTConfig mhandlerConfig;
	private FTExternalTool mhandlerExternalTool;
	private FTGeneral mhandlerGeneral;
	private FTHandling mhandlerHandling;
	private FTHandlingEvent mhandlerHandlingEvent;
	private FTHistory mhandlerHist;
	private FTSession mhandlerStatistics;
	private FTSMTP mhandlerSMTP;
	private FTSystemBucket mhandlerSystemBucket;
	private FTCustomizedIPTC mhandlerCustomizedIPTC;
	private FTCustomizedXMP mhandlerCustomizedXMP;
	private FTUser mhandlerUser;
	private FTWorkflow mhandlerWorkflow;
	private FTWComponent mhandlerWComponent;

	// Creates a new database service thread instance
	public CorbitDBServerThread(CorbitDBServer service)
	{
		super(service);
	}

	// Creates a new logger for the DB_SERVER
	public static FTLogger createLogger(String strName)
	{
		// The random UUID names the logger and is also its file-name part when strName is null or
		// empty. For example, "Initialization" gives a name made of the time stamp followed by the
		// safe file-name form of "Initialization".
		String strID = UUID.randomUUID().toString();
		return new FTLogger(strID, "db", LUtil.getTime("HH.mm.ss (SSS) ") + (strName == null || strName.length() < 1 ?
			strID : LUtil.string2safeFileName(strName)));
	}

	// Starts the datasource according to database type
	@Override
	protected void doStart()
	{
		switch(TYPE)
		{
			case TYPE_DERBY:
				// The object is not kept. Constructing it loads Derby's embedded driver so that
				// jdbc:derby URLs, including the shutdown URL in doStop, can be served.
				new EmbeddedDriver();
				break;
		}
	}

	// Sets available database folder according to database type
	@Override
	@SuppressWarnings("ResultOfObjectAllocationIgnored")
	protected void doSetup()
	{
		Properties p = null;
		File base = null;

		// System properties are JVM wide, and Derby reads derby.system.home when it boots. It must
		// therefore be set here, before initDB opens the first connection.
		p = System.getProperties();
		base = ServerPropertiesManager.getRootFolder();

		// Creates the database folder if not existing
		base = new File(base, "_db");
		// The folder is created with permission "755" if it does not exist yet.
		LUtil.mkdirs(base, "755", this);

		// Sets available database folder according to database type
		switch(TYPE)
		{
			case TYPE_DERBY:
				// Derby resolves the relative database name "Corbit" against this folder, so the
				// database files live under "_db".
				p.setProperty("derby.system.home", base.getPath());
				break;
		}

		if(isLogging(Level.INFO))
		{
			log(Level.INFO, "Database server will use <b>" + base.getPath() + "</b> as root folder");
		}

		// Initiates the database
		initDB();

		// Free pointers
		p = null;
		base = null;
	}

	// Stops the datasource according to database type
	@Override
	protected void doStop()
	{
		switch(TYPE)
		{
			case TYPE_DERBY:
				try
				{
					// The URL names no database, so it shuts down the whole embedded Derby system
					// and every database it booted, not only "Corbit".
					DriverManager.getConnection("jdbc:derby:;shutdown=true");
				}
				catch(Exception e)
				{
					if(isLogging(Level.SEVERE))
					{
						log(Level.SEVERE, "Database server could not shutdown", e);
					}
				}

				break;
		}
	}

	// Backs up the database to the given location
	public void dumpDatabase(File fileDump) throws SQLException
	{
		CallableStatement cs;
		Connection conn;

		cs = null;
		conn = null;

		try
		{
			conn = getConnection();
			// Derby's backup procedure copies the open database into the folder that fileDump
			// names.
			cs = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");
			cs.setString(1, fileDump.getPath());
			cs.execute();
		}
		finally
		{
			// cs and conn are still null if getConnection or prepareCall failed; the empty catches
			// swallow that and any close error so the original exception propagates.
			try { cs.close(); }catch(Exception e) {}
			try { conn.close(); }catch(Exception e) {}
		}
	}

	public Connection getConnection() throws SQLException
	{
		switch(TYPE)
		{
			case TYPE_DERBY:
				// Every call takes a fresh connection; the caller owns it through the
				// returned statement and must close it.
				return getDerbyPool().getConnection();
		}

		// Reached only when TYPE matches no case above.
		return null;
	}

	private EmbeddedConnectionPoolDataSource getDerbyPool()
	{
		if(this.mpoolDerby == null)
		{
			this.mpoolDerby = new EmbeddedConnectionPoolDataSource();
			this.mpoolDerby.setDatabaseName("Corbit");
			// With "create", Derby builds the Corbit database on the first connection if it does
			// not exist, so a fresh root folder needs no separate setup step.
			this.mpoolDerby.setCreateDatabase("create");
		}

		return this.mpoolDerby;
	}

	/**
	 * Each handler getter builds its handler on the first call, passing this thread, and returns
	 * that same instance on every later call.
	 */
	public FTConfig getHandlerConfig()
	{
		if(this.mhandlerConfig == null)
		{
			this.mhandlerConfig = new FTConfig(this);
		}

		return this.mhandlerConfig;
	}

	public FTCustomizedIPTC getHandlerCustomizedIPTC()
	{
		if(this.mhandlerCustomizedIPTC == null)
		{
			this.mhandlerCustomizedIPTC = new FTCustomizedIPTC(this);
		}

		return this.mhandlerCustomizedIPTC;
	}

	public FTCustomizedXMP getHandlerCustomizedXMP()
	{
		if(this.mhandlerCustomizedXMP == null)
		{
			this.mhandlerCustomizedXMP = new FTCustomizedXMP(this);
		}

		return this.mhandlerCustomizedXMP;
	}

	public FTExternalTool getHandlerExternalTool()
	{
		if(this.mhandlerExternalTool == null)
		{
			this.mhandlerExternalTool = new FTExternalTool(this);
		}

		return this.mhandlerExternalTool;
	}

	public FTGeneral getHandlerGeneral()
	{
		if(this.mhandlerGeneral == null)
		{
			this.mhandlerGeneral = new FTGeneral(this);
		}

		return this.mhandlerGeneral;
	}

	public FTHandling getHandlerHandling()
	{
		if(this.mhandlerHandling == null)
		{
			this.mhandlerHandling = new FTHandling(this);
		}

		return this.mhandlerHandling;
	}

	public FTHandlingEvent getHandlerHandlingEvent()
	{
		if(this.mhandlerHandlingEvent == null)
		{
			this.mhandlerHandlingEvent = new FTHandlingEvent(this);
		}

		return this.mhandlerHandlingEvent;
	}

	public FTHistory getHandlerHistory()
	{
		if(this.mhandlerHist == null)
		{
			this.mhandlerHist = new FTHistory(this);
		}

		return this.mhandlerHist;
	}

	// Returns all handlers
	public List<AFTDatabaseTable> getHandlers()
	{
		List<AFTDatabaseTable> lstHandler;
		lstHandler = new ArrayList<>();

		// List order is the order in which initDB creates, updates and initiates the tables.
		// FTGeneral is not in the list, because initDB runs it separately before the others.
		lstHandler.add(getHandlerConfig());
		lstHandler.add(getHandlerExternalTool());
		lstHandler.add(getHandlerWorkflow());
		lstHandler.add(getHandlerWComponent());
		lstHandler.add(getHandlerHandling());
		lstHandler.add(getHandlerHandlingEvent());
		lstHandler.add(getHandlerHistory());
		lstHandler.add(getHandlerUser());
		lstHandler.add(getHandlerSession());
		lstHandler.add(getHandlerSMTP());
		lstHandler.add(getHandlerSystemBucket());
		lstHandler.add(getHandlerCustomizedIPTC());
		lstHandler.add(getHandlerCustomizedXMP());

		return lstHandler;
	}

	/**
	 * Returns the statistics handler and creates it if not yet existing
	 *
	 * @return The statistics handler
	 */
	public FTSession getHandlerSession()
	{
		if(this.mhandlerStatistics == null)
		{
			this.mhandlerStatistics = new FTSession(this);
		}

		return this.mhandlerStatistics;
	}

	public FTSMTP getHandlerSMTP()
	{
		if(this.mhandlerSMTP == null)
		{
			this.mhandlerSMTP = new FTSMTP(this);
		}

		return this.mhandlerSMTP;
	}

	public FTSystemBucket getHandlerSystemBucket()
	{
		if(this.mhandlerSystemBucket == null)
		{
			this.mhandlerSystemBucket = new FTSystemBucket(this);
		}

		return this.mhandlerSystemBucket;
	}

	public FTUser getHandlerUser()
	{
		if(this.mhandlerUser == null)
		{
			this.mhandlerUser = new FTUser(this);
		}

		return this.mhandlerUser;
	}

	public FTWComponent getHandlerWComponent()
	{
		if(this.mhandlerWComponent == null)
		{
			this.mhandlerWComponent = new FTWComponent(this);
		}

		return this.mhandlerWComponent;
	}

	public FTWorkflow getHandlerWorkflow()
	{
		if(this.mhandlerWorkflow == null)
		{
			this.mhandlerWorkflow = new FTWorkflow(this);
		}

		return this.mhandlerWorkflow;
	}

	public FTStatement getStatement() throws SQLException
	{
		// Uses no logger, and false means the statement does not close a logger of its own.
		return getStatement(null, false);
	}

	/**
	 * Opens a new pooled connection and wraps it. A connection failure is logged as severe and
	 * rethrown to the caller, so callers still see the original SQLException.
	 */
	public FTStatement getStatement(LogListener logger, boolean fAutoCloseLogger) throws SQLException
	{
		FTStatement stmt;
		stmt = null;

		try
		{
			stmt = getStatement(getConnection(), logger, fAutoCloseLogger);
		}
		catch(SQLException e)
		{
			log(Level.SEVERE, "Could not create database statement", e);

			throw e;
		}

		if(stmt == null)
		{
			throw new SQLException("Database statement could not be created");
		}

		return stmt;
	}

	/**
	 * Same path as the LogListener variant, but it logs through a java.util.logging Logger under
	 * the given log ID.
	 */
	public FTStatement getStatement(Logger logger, String strLogID, boolean fAutoCloseLogger) throws SQLException
	{
		FTStatement stmt;
		stmt = null;

		try
		{
			stmt = getStatement(getConnection(), logger, strLogID, fAutoCloseLogger);
		}
		catch(SQLException e)
		{
			log(Level.SEVERE, "Could not create database statement", e);

			throw e;
		}

		if(stmt == null)
		{
			throw new SQLException("Database statement could not be created");
		}

		return stmt;
	}

	public FTStatement getStatement(Connection conn, LogListener logger, boolean fAutoCloseLogger) throws SQLException
	{
		FTStatement stmt;
		stmt = null;

		// The connection must be non-null and open; an already closed one is rejected before it is
		// wrapped.
		if(conn.isClosed())
		{
			throw new SQLException("Connection is closed");
		}

		stmt = new FTStatement(conn, logger, fAutoCloseLogger);

		return stmt;
	}

	public FTStatement getStatement(Connection conn, Logger logger, String strLogID, boolean fAutoCloseLogger) throws SQLException
	{
		FTStatement stmt;
		stmt = null;

		if(conn.isClosed())
		{
			throw new SQLException("Connection is closed");
		}

		stmt = new FTStatement(conn, logger, strLogID, fAutoCloseLogger);

		return stmt;
	}

	/**
	 * Unlike getStatement, a failure here is only logged and null is returned, so callers must
	 * check the result.
	 */
	public FTStatement getStreamedStatement(LogListener logger)
	{
		FTStatement stmt;
		stmt = null;

		try
		{
			stmt = getStreamedStatement(getConnection(), logger);
		}
		catch(SQLException e)
		{
			log(Level.SEVERE, "Could not create database statement", e);
		}

		return stmt;
	}

	public FTStatement getStreamedStatement(Connection conn, LogListener logger) throws SQLException
	{
		FTStatement stmt;
		stmt = null;

		if(conn.isClosed())
		{
			throw new SQLException("Connection is closed");
		}

		// The streamed variant is returned through the FTStatement type, so callers cannot tell
		// the two apart by type.
		stmt = new FTStreamedStatement(conn, logger);

		return stmt;
	}

	// Creates or updates the database
	private void initDB()
	{
		// Starts as null so the finally block can tell whether a statement was ever created.
		FTStatement statement = null;

		// Create database
		try
		{
			if(isLogging(Level.FINER))
			{
				log(Level.FINER, "Initializing database...");
			}

			// One statement, with its own "Initialization" logger, serves the general setup and
			// every table. If this call throws, statement stays null and the close in finally
			// fails silently in its empty catch.
			statement = getStatement(createLogger("Initialization"), true);

			// Creates/updates general database structure
			getHandlerGeneral().initialize(statement, this);

			if(isLogging(Level.FINER))
			{
				log(Level.FINER, "General initializing is done, updating individual tables...");
			}

			// Create or update all existing tables
			for(AFTDatabaseTable handler : getHandlers())
			{
				// createOrUpdate runs before initiate for each handler. An SQLException from any
				// handler ends the loop, so the later handlers in getHandlers order are neither
				// created nor initiated.
				handler.createOrUpdate(statement, this);
				handler.initiate();

				if(isLogging(Level.FINER))
				{
					log(Level.FINER, "... table " + handler.getTableName() + " is initialized");
				}
			}

			// Reached only after every handler has succeeded, so the table descriptions are logged
			// only for a complete setup.
			getHandlerGeneral().logTablesDescription(statement);
		}
		catch(SQLException e)
		{
			if(isLogging(Level.SEVERE))
			{
				log(Level.SEVERE, "Could not create database content", e);
			}

			if(isLogging(Level.INFO))
			{
				log(Level.INFO, "Initializing of database is done");
			}
		}
		finally
		{
			// Return statement
			try { statement.close(); }catch(Exception e) {}
			statement = null;
		}
	}
}
