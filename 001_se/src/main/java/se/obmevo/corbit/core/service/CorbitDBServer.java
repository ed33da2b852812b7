/*
 * Database service in which all data access goes through its thread. Each public method here casts
 * getThread() to CorbitDBServerThread and forwards the call to it. Callers get per-table handler
 * objects or FTStatement instances from that thread. Because stop drops the thread, calls made
 * between stop and start reach a newly created thread that has not been started.
 */
package se.obmevo.corbit.core.service;

import java.io.File;
import java.sql.SQLException;
import java.util.logging.Logger;

import se.obmevo.LogListener;
import se.obmevo.corbit.db.FTStatement;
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

public class CorbitDBServer extends ACorbitService {

	public static final String SCHEMA = "CORBIT";

	/**
	 * This name appears in the start, stop and restart log lines and also becomes the worker
	 * thread's name.
	 */
	public static final String SERVICE_NAME = "Database Service";
	public static final String LOG_ID = "DBServer";
	public static final String LOG_FOLDER = "service/db";
	public static final String LOG_FILE_NAME = "DBServer";

	protected ACorbitServiceThread createThread() {
		return new CorbitDBServerThread(this);
	}

	/**
	 * The target file is forwarded to the thread, and any SQLException from the dump reaches the
	 * caller.
	 */
	public void dumpDatabase(File fileDump) throws SQLException {
		((CorbitDBServerThread)getThread()).dumpDatabase(fileDump);
	}

	/**
	 * Each handler getter reads from whatever thread getThread returns at call time; this class
	 * caches none of them.
	 */
	public FTConfig getHandlerConfig() {
		return ((CorbitDBServerThread)getThread()).getHandlerConfig();
	}

	public FTCustomizedIPTC getHandlerCustomizedIPTC() {
		return ((CorbitDBServerThread)getThread()).getHandlerCustomizedIPTC();
	}

	public FTCustomizedXMP getHandlerCustomizedXMP() {
		return ((CorbitDBServerThread)getThread()).getHandlerCustomizedXMP();
	}

	public FTExternalTool getHandlerExternalTool() {
		return ((CorbitDBServerThread)getThread()).getHandlerExternalTool();
	}

	public FTGeneral getHandlerGeneral() {
		return ((CorbitDBServerThread)getThread()).getHandlerGeneral();
	}

	public FTHandling getHandlerHandling() {
		return ((CorbitDBServerThread)getThread()).getHandlerHandling();
	}

	public FTHandlingEvent getHandlerHandlingEvent() {
		return ((CorbitDBServerThread)getThread()).getHandlerHandlingEvent();
	}

	public FTHistory getHandlerHistory() {
		return ((CorbitDBServerThread)getThread()).getHandlerHistory();
	}

	public FTSession getHandlerSession() {
		return ((CorbitDBServerThread)getThread()).getHandlerSession();
	}

	public FTSMTP getHandlerSMTP() {
		return ((CorbitDBServerThread)getThread()).getHandlerSMTP();
	}

	public FTSystemBucket getHandlerSystemBucket() {
		return ((CorbitDBServerThread)getThread()).getHandlerSystemBucket();
	}

	public FTUser getHandlerUser() {
		return ((CorbitDBServerThread)getThread()).getHandlerUser();
	}

	public FTWComponent getHandlerWComponent() {
		return ((CorbitDBServerThread)getThread()).getHandlerWComponent();
	}

	public FTWorkflow getHandlerWorkflow() {
		return ((CorbitDBServerThread)getThread()).getHandlerWorkflow();
	}

	public String getLogFileName() {
		return LOG_FILE_NAME;
	}

	public String getLogFolder() {
		return LOG_FOLDER;
	}

	public String getLogID() {
		return LOG_ID;
	}

	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * The three overloads differ only in how logging is attached: none, a LogListener, or a
	 * java.util.logging Logger with its own log ID; fAutoCloseLogger is passed through unchanged.
	 */
	public FTStatement getStatement() throws SQLException {
		return ((CorbitDBServerThread)getThread()).getStatement();
	}

	public FTStatement getStatement(LogListener logger,	boolean fAutoCloseLogger) throws SQLException {
		return ((CorbitDBServerThread)getThread()).getStatement(logger, fAutoCloseLogger);
	}

	public FTStatement getStatement(Logger logger, String strLogID, boolean fAutoCloseLogger) throws SQLException {
		return ((CorbitDBServerThread)getThread()).getStatement(logger, strLogID, fAutoCloseLogger);
	}

	/**
	 * No extra cleanup happens here; the interrupt alone ends the thread's run loop, which then
	 * calls doStop.
	 */
	protected void threadClosing(ACorbitServiceThread thr) {
	}
}
