/*
 * Sets up process-wide services for the Corbit server and controls its main thread. The
 * constructor installs the thread group, uncaught-exception handler, security provider, log
 * listeners and static manager hooks, and then checks that database drivers can be loaded.
 * Managers and sub-servers live in static fields and are created lazily by their getters, so every
 * instance shares them. System notifications are kept in one list; duplicates are merged and the
 * list is republished through LUtil on each change. Other methods start and stop the server and
 * cleanup threads, migrate a legacy XML setup file into the managers, and take dated database
 * dumps while pruning old ones.
 */
package se.obmevo.corbit.core;

import com.pelbera.IPropertyModel;
import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.security.Security;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.event.EventListenerList;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.ThreadIDHolder;
import se.obmevo.bucket.BucketString;
import se.obmevo.bucket.IBucketItem;
import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.IPTCModel;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.SMTPModel;
import se.obmevo.corbit.common.notification.ASystemNotification;
import se.obmevo.corbit.common.notification.FTError;
import se.obmevo.corbit.common.notification.FTWarning;
import se.obmevo.corbit.common.util.CorbitLoggerManager;
import se.obmevo.corbit.common.util.FTUtil;
import se.obmevo.corbit.common.xmp.XMPModel;
import se.obmevo.corbit.core.service.CorbitBroadcastServer;
import se.obmevo.corbit.core.service.CorbitDBServer;
import se.obmevo.corbit.core.service.CorbitWebServer;
import se.obmevo.corbit.core.util.ServerActionUtil;
import se.obmevo.corbit.core.util.ServerCustomIPTCManager;
import se.obmevo.corbit.core.util.ServerCustomXMPManager;
import se.obmevo.corbit.core.util.ServerExternalToolManager;
import se.obmevo.corbit.core.util.ServerFilterUtil;
import se.obmevo.corbit.core.util.ServerHandlerManager;
import se.obmevo.corbit.core.util.ServerPropertiesManager;
import se.obmevo.corbit.core.util.ServerSMTPManager;
import se.obmevo.corbit.core.util.ServerSourceUtil;
import se.obmevo.corbit.core.util.ServerSystemBucketManager;
import se.obmevo.corbit.core.util.ServerUserManager;
import se.obmevo.corbit.core.util.ServerWComponentManager;
import se.obmevo.corbit.core.util.ServerWorkflowManager;
import se.obmevo.corbit.core.util.ServerXMPManager;
import se.obmevo.corbit.migrate.MigrationV6Util;
import se.obmevo.corbit.service.util.CleanupLogThread;
import se.obmevo.corbit.service.util.CorbitServerUtil;
import se.obmevo.core.LUtil;
import se.obmevo.database.DatabaseConnection;
import se.obmevo.external.IExternalTool;
import se.obmevo.external.pdftoolbox.CallasPDFToolbox;

/**
 * Implements ThreadIDHolder so running threads can compare their own ID with the current one for
 * their key, which is how a stop request reaches them.
 */
public class CorbitServer implements ThreadIDHolder {

	//***********************************************************************************
	//****************************** STARTUP OVERHEAD
	//***********************************************************************************
	public CorbitServer() {

		//Create the main thread group
		LUtil.setMainThreadGroup(new CorbitServerThreadGroup());

		// Stores this instance in LUtil's shared store under a fixed key before any manager is
		// created or registered below.
		LUtil.put("Corbit.currentServer", this);

		//Sets the prefix of thread names
		LUtil.setThreadNamePrefix("Corbit ");

		//Registers the main thread group as the default uncaught
		//exception handler for all threads.
		Thread.setDefaultUncaughtExceptionHandler(LUtil.getMainThreadGroup());

		//Register the BouncyCastle security provider
		Security.addProvider(new BouncyCastleProvider());

		//Apply new log level to the loggers when it changes
		LUtil.addPropertyChangeListener("logLevel", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// The new value must be a java.util.logging.Level; any other type would throw a
				// ClassCastException inside this listener.
				CorbitServer.getLogManager().setLogLevel(
						((Level) evt.getNewValue()).toString());
				LUtil.log(Level.INFO, "Log level set to "
						+ ((Level) evt.getNewValue()).toString());
				System.out.println("Corbit Server log level set to "
						+ ((Level) evt.getNewValue()).toString());
			}
		});

		//Reset the loggers when the log folder changes
		LUtil.addPropertyChangeListener("logFolder", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// A new log folder makes the logger manager rebuild its loggers so that output
				// goes to the new location.
				CorbitServer.getLogManager().resetLoggers();
			}
		});

		//Register managers
		LogUtil.setFolderManager(getPrefManager());
		// Each getter creates its manager on first use, so these calls both build the shared
		// managers and hand them to the static utility classes before anything else uses them.
		LUtil.setFolderManager(getPrefManager());
		LUtil.setLogManager(getLogManager());
		LUtil.setExternalToolManager(getExternalToolManager());
		FTUtil.setSystemBucketManager(getSystemBucketManager());
		FTUtil.setXMPManager(new ServerXMPManager());

		//Clears system notifications
		mvSystemNotification.clear();
		
		/*
		 * Investigate if the database drivers is available
		 */
		for (int i = 0; i < DatabaseConnection.DATABASE_TYPE.length; i++) {
			// Loads each configured driver class by index; DATABASE_CLASS must have at least as
			// many entries as DATABASE_TYPE has.
			try {
				Class.forName(DatabaseConnection.DATABASE_CLASS[i]);
			} catch (Error e) {
				// A linkage Error while loading a driver becomes a startup warning; a plain
				// ClassNotFoundException is ignored and records nothing.
				addSystemNotification(new FTWarning(
						FTWarning.WARNING_DATABASE_DRIVER_NOT_LOADED, FTWarning.AT_STARTUP, e.getMessage(), null));
			} catch (ClassNotFoundException e) {
			}
		}
	}

	//***********************************************************************************
	//****************************** METHODS
	//***********************************************************************************
	/**
	 * Register server listeners
	 * 
	 * @param listener Listener
	 */
	public void addServerListener(IServerListener listener) {
		// Guards against a null list even though the field is set when it is declared.
		if (mlistenerList == null) {
			mlistenerList = new EventListenerList();
		}
		mlistenerList.add(IServerListener.class, listener);
	}

	
	/**
	 * Adds a system notification
	 * @param notificationNew
	 */
	public void addSystemNotification(ASystemNotification notificationNew) {
		// Locks the list so that concurrent add and remove calls cannot corrupt it while it is
		// scanned.
		synchronized (mvSystemNotification) {
			boolean fExists = false;
			int iI = 0;
			int iM;
			for (iM = mvSystemNotification.size(); iI < iM; iI++) {
				// A notification that isSame as an existing one is not stored again; its creation
				// time is added to each matching entry, so repeats only pile up timestamps.
				if (mvSystemNotification.get(iI).isSame(notificationNew)) {
					fExists = true;
					mvSystemNotification.get(iI).addTime(
							notificationNew.getCreationTime());
				}
			}
			if (!fExists) {
				mvSystemNotification.add(notificationNew);
			}
		}
		// Republishes the same list object, now outside the lock, so readers of the key see the
		// current notifications.
		LUtil.put("System.notifications", mvSystemNotification, true);
	}

	public void autoSaveConfiguration() throws IllegalArgumentException,
			SQLException {
		// Folder names follow this pattern, and the same format is later used to parse the names
		// back, so only folders named this way are ever pruned.
		MessageFormat formatFileName = new MessageFormat(
				"Corbit backup - {0,date,yyyy-MM-dd HH.mm.ss}");
		File fileAuto = null;
		File[] rgfile = null;
		// The cutoff is now minus AUTO_CONFIG_SAVE_DAYS days; with 30 days that is
		// 30*24*60*60*1000 = 2,592,000,000 ms, which fits only because the constant is a long and
		// the product is computed in long arithmetic.
		Date dateRemoveFrom = Calendar.getInstance().getTime();
		Date dateTmp = null;

		//Investigate what files to remove
		dateRemoveFrom.setTime(dateRemoveFrom.getTime()
				- AUTO_CONFIG_SAVE_DAYS * 24 * 60 * 60 * 1000);

		//Get a list of files to remove
		fileAuto = getPrefManager().getAutoBackupFolder();
		fileAuto.mkdirs();
		// Lists the existing entries before the new backup folder is made, so the backup just
		// written can never be in the deletion list.
		rgfile = fileAuto.listFiles();

		//Create current autobackup folder
		fileAuto = new File(fileAuto, formatFileName
				.format(new Object[] { new Date() }));
		// Creates a folder whose name carries the current time to the second, so two backups taken
		// in the same second use the same folder.
		fileAuto.mkdirs();
		if (LUtil.isLogging(Level.FINE))
			LUtil.log(Level.FINE, "Autosaving: " + fileAuto.getPath());

		//Save to backup folder
		getDBServer().dumpDatabase(fileAuto);

		//If the backup was successfull, delete old files
		if (fileAuto.exists() && (fileAuto.isDirectory() ? fileAuto.list() != null
				&& fileAuto.list().length > 0 : fileAuto.length() > 0)) {
			// Old files are deleted only after the new backup folder exists and is non-empty, so a
			// failed dump never leaves the folder with no backups.
			for (int i = 0, iM = rgfile.length; i < iM; i++) {
				try {
					// Names that do not match the pattern cause a parse exception, which the empty
					// catch swallows, so unrelated files are left alone.
					dateTmp = (Date) formatFileName
							.parse(rgfile[i].getName())[0];
					if (dateTmp.before(dateRemoveFrom)) {
						if (LUtil.isLogging(Level.FINE))
							LUtil.log(Level.FINE,
									"Removing old autosaved file: "
											+ rgfile[i].getPath());
						LUtil
								.delete(rgfile[i], LUtil.getLogManager());
					}
				} catch (Exception e) {
				}
			}
		}

		formatFileName = null;
		fileAuto = null;
		rgfile = null;
		dateRemoveFrom = null;
		dateTmp = null;
	}

	/**
	 * Only print(String) is overridden; text reaches the log only when it passes through that
	 * overload, and it is logged wrapped in a styled HTML div at the given level.
	 */
	public static PrintStream createLoggingProxy(
			final PrintStream realPrintStream, final Level level) {
		return new PrintStream(realPrintStream) {
			@Override
			public void print(String strMessage) {
				super.print(strMessage);
				LUtil.log(level, "<div style='background: #91bfd6;'>"
						+ strMessage + "</div>");
			}
		};
	}

	/**
	 * Fire change in server state to registered listeners
	 */
	protected void fireStateChanged() {
		if (mlistenerList == null) {
			return;
		}
		// EventListenerList stores pairs of class and listener in one array, which is why the loop
		// steps by two.
		Object[] rglistener = mlistenerList.getListenerList();
		// The bound of length minus one keeps iI+1 inside the array; listeners are notified in the
		// order they were added.
		for (int iI = 0, iLength = rglistener.length - 1; iI < iLength; iI += 2) {
			if (rglistener[iI] == IServerListener.class) {
				((IServerListener) rglistener[iI + 1]).serverStateChanged(this);
			}
		}
		rglistener = null;
	}

	/**
	 * Fire change in server uptime to registered listeners
	 */
	protected void fireUptimeChanged() {
		if (mlistenerList == null) {
			return;
		}
		// Uses the same pair layout as fireStateChanged, but calls the uptime callback instead.
		Object[] rglistener = mlistenerList.getListenerList();
		for (int iI = 0, iLength = rglistener.length - 1; iI < iLength; iI += 2) {
			if (rglistener[iI] == IServerListener.class) {
				((IServerListener) rglistener[iI + 1]).serverUptimeChange(this);
			}
		}
		rglistener = null;
	}

	/**
	 * Gets the action util manager
	 */
	public static ServerActionUtil getActionUtil() {
		// Each static getter creates its object on first call and returns that same object
		// afterwards, for every CorbitServer instance.
		if (mmgrAction == null) {
			mmgrAction = new ServerActionUtil();
		}
		return mmgrAction;
	}

	/**
	 * Get broadcast server
	 */
	public static CorbitBroadcastServer getBroadcastServer() {
		if (mserverBroadcast == null) {
			mserverBroadcast = new CorbitBroadcastServer();
		}
		return mserverBroadcast;
	}

	/**
	 * Return ID of current server thread with given class
	 */
	@Override
	public int getCurrentThreadID(String strThreadClass) {
		// startServer and stopServer advance these counters, so a thread created with an earlier
		// ID stops matching the value returned here; an unknown key gets 0, which no thread
		// started here has, because IDs are incremented before use and start at 1.
		if (THREAD_SERVER_KEY.equals(strThreadClass))
			return THREAD_ID_SERVER;
		if (THREAD_CLEANUP_LOG_KEY.equals(strThreadClass))
			return THREAD_ID_CLEANUP_LOG;
		return 0;
	}

	/**
	 * Get the IPTC manager
	 */
	public static ServerCustomIPTCManager getCustomIPTCManager() {
		if (mmgrCustomizedIPTC == null) {
			mmgrCustomizedIPTC = new ServerCustomIPTCManager();
		}
		return mmgrCustomizedIPTC;
	}

	/**
	 * Get the XMP manager
	 */
	public static ServerCustomXMPManager getCustomXMPManager() {
		if (mmgrCustomizedXMP == null) {
			mmgrCustomizedXMP = new ServerCustomXMPManager();
		}
		return mmgrCustomizedXMP;
	}

	/**
	 * Get global database server
	 */
	public static CorbitDBServer getDBServer() {
		if (mserverDB == null) {
			mserverDB = new CorbitDBServer();
		}
		return mserverDB;
	}

	/**
	 * Get the external tool manager
	 */
	public static ServerExternalToolManager getExternalToolManager() {
		if (mmgrExternalTool == null) {
			mmgrExternalTool = new ServerExternalToolManager();
		}
		return mmgrExternalTool;
	}

	/**
	 * Get filter util
	 */
	public static ServerFilterUtil getFilterUtil() {
		if (mmgrFilter == null) {
			mmgrFilter = new ServerFilterUtil();
		}
		return mmgrFilter;
	}

	/**
	 * Get the handler manager
	 */
	public static ServerHandlerManager getHandlerManager() {
		if (mmgrHandler == null) {
			mmgrHandler = new ServerHandlerManager();
		}
		return mmgrHandler;
	}

	/**
	 * Get the logger manager
	 */
	public static CorbitLoggerManager getLogManager() {
		if (mmgrLogger == null) {
			mmgrLogger = new CorbitLoggerManager();
		}
		return mmgrLogger;
	}

	/**
	 * Get the preference manager
	 */
	public static ServerPropertiesManager getPrefManager() {
		if (mmgrPref == null) {
			mmgrPref = new ServerPropertiesManager();
		}
		return mmgrPref;
	}

	/**
	 * Return server thread
	 */
	public CorbitServerThread getServerThread() {
		return mthrServer;
	}

	/**
	 * Returns timestamp of when server started
	 */
	public long getServerStartTime() {
		// Returns 0 before any server thread has been created; after a stop it still reads the
		// last thread's value.
		return getServerThread() == null ? 0 : getServerThread()
				.getServerStartTime();
	}

	/**
	 * Returns the number of milliseconds the server has been running
	 */
	public long getServerUptime() {
		return getServerThread() == null ? 0 : getServerThread()
				.getServerUptime();
	}

	/**
	 * Get the SMTP manager
	 */
	public static ServerSMTPManager getSMTPManager() {
		if (mmgrSMTP == null) {
			mmgrSMTP = new ServerSMTPManager();
		}
		return mmgrSMTP;
	}

	/**
	 * Return the thread group for sources
	 */
	public ThreadGroup getSourceThreadGroup() {
		if (mthrgrpSource == null) {
			// Source and station thread groups are created on first request as children of the
			// main thread group made in the constructor.
			mthrgrpSource = new FTSourceThreadGroup(LUtil
					.getMainThreadGroup());
		}
		return mthrgrpSource;
	}

	/**
	 * Gets the source util manager
	 */
	public static ServerSourceUtil getSourceUtil() {
		if (mmgrSource == null) {
			mmgrSource = new ServerSourceUtil();
		}
		return mmgrSource;
	}

	/**
	 * Return the thread group for stations
	 */
	public ThreadGroup getStationThreadGroup() {
		if (mthrgrpWorkflow == null) {
			mthrgrpWorkflow = new FTStationThreadGroup(LUtil
					.getMainThreadGroup());
		}
		return mthrgrpWorkflow;
	}

	/**
	 * Return the given system bucket value
	 */
	public static IBucketItem getSystemBucketValue(final String strKey) {
		BucketModel bucket = getSystemBucketManager().getSystemBucketWithKey(
				strKey);
		// Wraps the stored value in a new BucketString on every call; a key with no bucket gives
		// null.
		return bucket == null ? null : new BucketString(bucket.getValue());
	}

	/**
	 * Get the system bucket manager
	 */
	public static ServerSystemBucketManager getSystemBucketManager() {
		if (mmgrSystemBucket == null) {
			mmgrSystemBucket = new ServerSystemBucketManager();
		}
		return mmgrSystemBucket;
	}

	/**
	 * Get the user manager
	 */
	public static ServerUserManager getUserManager() {
		if (mmgrUser == null) {
			mmgrUser = new ServerUserManager();
		}
		return mmgrUser;
	}

	/**
	 * Get the web component manager
	 */
	public static ServerWComponentManager getWComponentManager() {
		if (mmgrWComponent == null) {
			mmgrWComponent = new ServerWComponentManager();
		}
		return mmgrWComponent;
	}

	/**
	 * Get global web server
	 */
	public static CorbitWebServer getWebServer() {
		if (mserverWeb == null) {
			mserverWeb = new CorbitWebServer();
		}
		return mserverWeb;
	}

	/**
	 * Get the workflow manager
	 */
	public static ServerWorkflowManager getWorkflowManager() {
		if (mmgrStation == null) {
			mmgrStation = new ServerWorkflowManager();
		}
		return mmgrStation;
	}

	/**
	 * Returns true if preferences have been loaded
	 */
	public boolean isPreferencesLoaded() {
		return mfPreferencesLoaded;
	}

	/**
	 * Return boolean indication of whether server is running by checking if the server thread is alive
	 */
	public boolean isRunning() {
		// A thread that has been created but has finished counts as not running, so startServer
		// can start a new one.
		if (getServerThread() != null && getServerThread().isAlive())
			return true;
		return false;
	}

	/**
	 * Return boolean indication if the server is starting up
	 */
	public boolean isStartingUp() {
		return mfStartingUp;
	}

	/**
	 * Migrates a legacy XML setup file. If the file is missing, nothing is imported and
	 * mfPreferencesLoaded stays as it was, yet the loading flag is still cleared and "done
	 * loading" is still logged.
	 */
	public void loadServerSetupFromFile(File fileConfig,
			boolean fEnableAutoActivate, boolean fSaveOldVersion) {
		String strPref = null;
		BufferedInputStream input = null;
		Document doc = null;
		Element elRoot = null;
		NodeList lstTmp = null;
		Node elTmp = null;
		IPropertyModel mod = null;
		File fileBackup = null;
		// The groups are imported in this array order, so custom IPTC and XMP definitions go in
		// before the workflows, sources, filters and actions that come later.
		String[] rgstrPluginList = new String[] { "customIPTCList",
				"customXMPList", "unknown", "workflowGroupList", "sourceList",
				"filterList", "smtpList", "actionList", "workflowList",
				"smartViews" };
		String strCallasBinPath = null;
		String strCallasProfilePath = null;
		String strIMBinPath = null;
		NodeList lstExternal = null;
		String strToolID = null;
		IExternalTool tool = null;
		String strVersion = null;
		MessageFormat formatFileName = null;
		String strXMLTmp = null;
		StringBuffer strLogTmp = new StringBuffer();

		//** Start loading
		mfLoadingPreferences = true;

		if (fileConfig.exists()) {
			LogUtil.log(Level.INFO, "Loads setup from older version file <b>",
					fileConfig, "</b>");
			try {
				//Load the file
				strPref = LUtil.readFile(fileConfig, "UTF-8");
				doc = LUtil.getXMLDocument(strPref);
				elRoot = doc.getDocumentElement();

				//Save a version backup
				try {
					// A missing or unreadable version attribute leaves strVersion null and does
					// not stop the load.
					strVersion = (String) LUtil.getXPathResult(elRoot,
							"./@version", null, XPathConstants.STRING);
				} catch (Exception e) {
				}
				// A copy is made only when requested and the file's version is not 7.0; for
				// version 6.2 the copy is named "Corbit backup - version 6.2.xml", and with no
				// version the file's last-modified day in yyyy-MM-dd form is used instead.
				if (fSaveOldVersion
						&& !(strVersion != null && strVersion.equals("7.0"))) {
					formatFileName = new MessageFormat(
							"Corbit backup - version {0}.xml");
					fileBackup = getPrefManager().getVersionBackupFolder();
					fileBackup.mkdirs();
					fileBackup = new File(fileBackup, formatFileName
							.format(new Object[] {
									strVersion == null ? LUtil.getTime(
											new Date(fileConfig.lastModified()),
											"yyyy-MM-dd") : strVersion }));
					try {
						// Logs only when copy reports success; an IOException is logged as severe,
						// and the migration carries on either way.
						if (LUtil.copy(fileConfig, fileBackup)) {
							LogUtil
									.log(
											Level.INFO,
											"Creates version backup since new version of Corbit is detected, backup file: <b>",
											fileBackup.getPath(), "</b>");
						}
					} catch (IOException e) {
						LogUtil.log(Level.SEVERE,
								"Could not create version backup.", e);
					}
				}

				//Temporary store callas setup for later import ONLY when no external tools has been described
				try {
					// If callasSetup or its child is absent, item(0) returns null and the chained
					// call throws; the empty catch then leaves both Callas paths null.
					elTmp = ((Element) elRoot.getElementsByTagName(
							"callasSetup").item(0)).getElementsByTagName(
							"callasExecutablePath").item(0);
					strCallasBinPath = LUtil.getNodeValue(elTmp);
					elTmp = ((Element) elRoot.getElementsByTagName(
							"callasSetup").item(0)).getElementsByTagName(
							"callasProfileFolderPath").item(0);
					strCallasProfilePath = LUtil.getNodeValue(elTmp);
				} catch (Exception e) {
				}

				//Temporary store imagemagick setup for later import ONLY when no external tools has been described
				try {
					// Same pattern as the Callas block: a missing imageMagickSetup leaves
					// strIMBinPath null.
					elTmp = ((Element) elRoot.getElementsByTagName(
							"imageMagickSetup").item(0)).getElementsByTagName(
							"globalBinPath").item(0);
					strIMBinPath = LUtil.getNodeValue(elTmp);
				} catch (Exception e) {
				}

				//Load external tools
				lstExternal = (NodeList) LUtil.getXPathResult(elRoot,
						"./externalToolSetup/externalTool", null,
						XPathConstants.NODESET);
				// For each externalTool element, the id attribute selects a registered tool and
				// the element's first child is passed to it as setup XML; ids with no registered
				// tool are skipped.
				for (int iI = 0, iM = lstExternal == null ? 0 : lstExternal
						.getLength(); iI < iM; iI++) {
					strToolID = (String) LUtil.getXPathResult(
							(Element) lstExternal.item(iI), "./@id", null,
							XPathConstants.STRING);
					tool = getExternalToolManager().getExternalTool(strToolID);
					if (tool != null) {
						tool.setSetupXML((Element) LUtil.getXPathResult(
								(Element) lstExternal.item(iI), "./*[1]", null,
								XPathConstants.NODE), false, false);
					}
				}

				//Investigate if callas and imagemagick was detected (has external tools)
				if (lstExternal == null || lstExternal.getLength() < 1) {
					//Load paths for imagemagick
					tool = getExternalToolManager().getExternalTool(
							"imagemagick");
					// The legacy path is treated as a folder: "/opt/im/bin" becomes "/opt/im/bin/"
					// plus the tool's executable name, while an empty value or "systemPath" leaves
					// the tool unchanged.
					if (tool != null && strIMBinPath != null
							&& strIMBinPath.length() > 0
							&& !"systemPath".equals(strIMBinPath)) {
						tool.setUserExecutablePath(LUtil
								.deslashify(strIMBinPath
										+ (strIMBinPath.endsWith("/") ? ""
												: "/")
										+ tool.getExecutableName()));
					}

					//Load paths for callas
					tool = getExternalToolManager().getExternalTool(
							"callas-pdftoolbox");
					// Unlike ImageMagick, the legacy Callas path is used as the full executable
					// path, with no name appended.
					if (tool != null && strCallasBinPath != null
							&& strCallasBinPath.length() > 0) {
						tool.setUserExecutablePath(LUtil
								.deslashify(strCallasBinPath));
					}
					// The tool registered under this id must be a CallasPDFToolbox, or the cast
					// throws an exception that none of the catch clauses below handle.
					if (tool != null && strCallasProfilePath != null
							&& strCallasProfilePath.length() > 0) {
						((CallasPDFToolbox) tool)
								.setUserProfilePath(LUtil
										.deslashify(strCallasProfilePath));
					}
				}

				//Import general properties
				try {
					// Each property element becomes a JVM system property named by its name
					// attribute; the first failure ends this loop silently, so later properties
					// are skipped.
					lstTmp = ((Element) elRoot.getElementsByTagName(
							"properties").item(0))
							.getElementsByTagName("property");
					for (int iI = 0, iM = lstTmp == null ? 0 : lstTmp
							.getLength(); iI < iM; iI++) {
						elTmp = lstTmp.item(iI);
						System.setProperty(LUtil.getNodeAttribute(elTmp,
								"name"), LUtil.getNodeValue(elTmp));
					}
				} catch (Exception e) {
				}

				//Load plugins
				for (int iI = 0, iM = rgstrPluginList.length; iI < iM; iI++) {
					// The relative path takes plugin elements under the root's group child, for
					// example customIPTCList/plugin.
					lstTmp = (NodeList) LUtil.getXPathResult(elRoot,
							rgstrPluginList[iI] + "/plugin", null,
							XPathConstants.NODESET);
					LogUtil
							.log(Level.FINER, "Loading plugin group <b>",
									rgstrPluginList[iI],
									"</b>, number of items: ",
									lstTmp == null ? 0 : lstTmp.getLength());
					for (int iJ = 0, iJM = lstTmp == null ? 0 : lstTmp
							.getLength(); iJ < iJM; iJ++) {
						elTmp = lstTmp.item(iJ);
						// Cleared for each plugin so that a failure log never shows the previous
						// plugin's XML.
						strXMLTmp = null;
						try {
							//Format plugin model
							strXMLTmp = LUtil.formatXML(elTmp);

							//Import plugin
							strLogTmp.setLength(0);
							// The log buffer is reset for each plugin and starts with the escaped
							// old XML; the migration call appends its own notes to it.
							strLogTmp.append(LogUtil.wrapCollapsible(
									"Old model XML", StringUtil
											.htmlEscape(strXMLTmp)));
							// Returns the migrated model, or null when the plugin cannot be
							// migrated; null is logged as a warning and nothing is saved.
							mod = MigrationV6Util.formatV6Plugin(strXMLTmp,
									strLogTmp);
							if (mod == null) {
								LogUtil
										.log(
												Level.WARNING,
												LogUtil
														.wrapCollapsible(
																"Could not migrate old plugin from XML",
																LUtil
																		.string2safeXMLLog(strXMLTmp)));
							} else {
								LogUtil.log(Level.INFO, LogUtil
										.wrapCollapsible(
												"Migration of <b>"
														+ mod.getName()
														+ "</b>", strLogTmp
														.toString()));
								//Save plugin
								if (mod instanceof ServerWorkflowModel) {
									// The first instanceof branch that matches decides which
									// manager stores the model; all of them are tagged with the
									// source "server load".
									getWorkflowManager().updateWorkflow(
											(ServerWorkflowModel) mod,
											"server load", true);
								} else if (mod instanceof IWComponentModel) {
									getWComponentManager().updateComponent(
											(IWComponentModel) mod,
											"server load", true, null, null);
								} else if (mod instanceof SMTPModel) {
									getSMTPManager().updateComponent(
											(SMTPModel) mod, "server load");
								} else if (mod instanceof IPTCModel) {
									getCustomIPTCManager().updateComponent(
											(IPTCModel) mod, "server load");
								} else if (mod instanceof XMPModel) {
									getCustomXMPManager().change(
											(XMPModel) mod, "server load");
								} else if (LUtil.isLogging(Level.WARNING)) {
									// A model whose type matches no branch is logged and dropped.
									LUtil.log(Level.WARNING,
											"Skipped old plugin (should be handled): "
													+ mod.toHTMLString());
								}
							}
						} catch (Exception e) {
							// Failures are caught per plugin, so one bad entry adds an error
							// notification without stopping the remaining plugins.
							if (LUtil.isLogging(Level.WARNING)) {
								LUtil.log(Level.WARNING, LogUtil.wrapCollapsible(
										"Could not format old plugin from XML",
										LUtil.string2safeXMLLog(strXMLTmp), e));
							}
							CorbitServerUtil.getServer().addSystemNotification(
									new FTError(FTError.ERROR_CLASSLOAD_CONFIGURATION, FTError.AT_STARTUP, e
											.getMessage(), null));
						}
					}//XML Lines for plugin group
				}//Investigate plugin groups

				//Complete migration
				MigrationV6Util.postHandle();

				// Set only when the whole import runs without one of the exceptions caught below
				// reaching this level.
				mfPreferencesLoaded = true;
			} catch (FileNotFoundException e) {
				// All four catch blocks do the same thing: a severe log and a startup
				// configuration error notification; the load then ends with preferences still
				// marked as not loaded.
				if (LUtil.isLogging(Level.SEVERE))
					LUtil.log(Level.SEVERE, "Error loading server preferences", e);
				CorbitServerUtil.getServer().addSystemNotification(
						new FTError(FTError.ERROR_CLASSLOAD_CONFIGURATION, FTError.AT_STARTUP, e
								.getMessage(), null));
			} catch (IOException e) {
				if (LUtil.isLogging(Level.SEVERE))
					LUtil.log(Level.SEVERE, "Error loading server preferences", e);
				CorbitServerUtil.getServer().addSystemNotification(
						new FTError(FTError.ERROR_CLASSLOAD_CONFIGURATION, FTError.AT_STARTUP, e
								.getMessage(), null));
			} catch (XPathExpressionException e) {
				if (LUtil.isLogging(Level.SEVERE))
					LUtil.log(Level.SEVERE, "Error loading server preferences", e);
				CorbitServerUtil.getServer().addSystemNotification(
						new FTError(FTError.ERROR_CLASSLOAD_CONFIGURATION, FTError.AT_STARTUP, e
								.getMessage(), null));
			} catch (IllegalArgumentException e) {
				if (LUtil.isLogging(Level.SEVERE))
					LUtil.log(Level.SEVERE, "Error loading server preferences", e);
				CorbitServerUtil.getServer().addSystemNotification(
						new FTError(FTError.ERROR_CLASSLOAD_CONFIGURATION, FTError.AT_STARTUP, e
								.getMessage(), null));
			} finally {
				try {
					if (input != null) {
						input.close();
					}
				} catch (Exception e) {
				}
			}
		}

		//** Done loading the document
		mfLoadingPreferences = false;

		// Logged even when the file did not exist or loading failed.
		if (LUtil.isLogging(Level.INFO)) {
			LUtil.log(Level.INFO, "Server preferences done loading");
		}
		strPref = null;
		input = null;
		doc = null;
		elRoot = null;
		lstTmp = null;
		elTmp = null;
		rgstrPluginList = null;
		fileBackup = null;
		strCallasBinPath = null;
		strCallasProfilePath = null;
		strIMBinPath = null;
		lstExternal = null;
		strToolID = null;
		tool = null;
		strVersion = null;
		formatFileName = null;
		strXMLTmp = null;
	}

	/**
	 * Unregister server listeners
	 */
	public void removeServerListener(IServerListener listener) {
		if (mlistenerList == null) {
			return;
		}
		mlistenerList.remove(IServerListener.class, listener);
	}

	
	/**
	 * Removes a system notification
	 * @param notification
	 */
	public void removeSystemNotification(ASystemNotification notification) {
		boolean fChanged = false;
		// Matches by equals, not by the isSame test used when adding, so only that exact
		// notification is removed.
		synchronized (mvSystemNotification) {
			for (int iI = 0, iM = mvSystemNotification.size(); iI < iM; iI++) {
				if (mvSystemNotification.get(iI).equals(notification)) {
					fChanged = true;
					// Removes every equal entry; after each removal the index and bound step back
					// so the element that shifted into place is not skipped.
					mvSystemNotification.remove(iI);
					iM--;
					iI--;
				}
			}
			// Republishes inside the lock, and only when something was actually removed.
			if (fChanged) {
				LUtil
						.put("System.notifications", mvSystemNotification,
								true);
			}
		}
	}

	/**
	 * Called when server thread has added or removed components and fires off event to registered listeners
	 */
	public void serverChange() {
		fireStateChanged();
	}

	/**
	 * Called when uptime of server has changed (by server thread) and fires off event to registered listeners
	 */
	public void serverUptimeChange() {
		fireUptimeChanged();
	}

	/**
	 * Set boolean value of whether server is starting up
	 */
	public void setStartingUp(boolean fStarting) {
		mfStartingUp = fStarting;
	}

	/**
	 * Set a system bucket
	 */
	public static void setSystemBucketValue(final String strKey,
			BucketString item) throws SQLException, TransformerException,
			IOException {
		// A null item deletes the bucket for the key, if there is one; otherwise the bucket is
		// created or updated with the item's value and saved.
		BucketModel bucket = getSystemBucketManager().getSystemBucketWithKey(
				strKey);

		//Investigate if bucket should be removed or added / updated
		if (item == null) {
			//Remove bucket
			if (bucket != null) {
				getSystemBucketManager().removeComponent(bucket.getVCID(),
						"server");
			}
		} else {
			//Prepare new bucket
			if (bucket == null) {
				// A new bucket gets only its key here; the value is set below on the same path as
				// an existing bucket.
				bucket = new BucketModel();
				bucket.setKey(strKey);
			}
			bucket.setValue(item.getValue());

			//Save bucket
			getSystemBucketManager().updateComponent(bucket, "server");
		}//END: create/update or remove bucket
	}

	/**
	 * Starts main Corbit server service thread
	 */
	public void startServer() {
		// Starting while the thread is alive only logs a message; nothing else changes.
		if (isRunning()) {
			systemLog("Server is already running, no action");
		} else {
			//Sets indication that server is in the startup phase
			setStartingUp(true);

			//Starts main thread
			mthrServer = new CorbitServerThread(++THREAD_ID_SERVER, this,
					THREAD_SERVER_KEY);
			// The starting-up flag is set before the thread runs; the code that clears it is not
			// in this class.
			mthrServer.start();

			//Fire state changed
			fireStateChanged();

			//Starts a cleanup thread to remove old logs
			new CleanupLogThread(++THREAD_ID_CLEANUP_LOG, this,
					THREAD_CLEANUP_LOG_KEY).start();
		}
	}

	/**
	 * Guarantees that all workflows are stopped
	 */
	public void stopAllWorkflows() {
		List<ServerWorkflowModel> lstWorkflow = getWorkflowManager()
				.getWorkflows();
		// Marks each workflow known to the workflow manager as not running, by its VCID, one at a
		// time.
		for (int iI = 0, iM = lstWorkflow.size(); iI < iM; iI++) {
			LUtil.log(Level.FINE, "Stops workflow: "
					+ lstWorkflow.get(iI).getName());
			getWorkflowManager().setStationRunning(
					lstWorkflow.get(iI).getVCID(), false, 0);
		}
		lstWorkflow = null;
	}

	/**
	 * Stops server thread
	 */
	public void stopServer() {
		// Moving the counter on makes the running thread's ID differ from getCurrentThreadID,
		// which is the only stop signal sent here.
		THREAD_ID_SERVER++;
		//Waits for server thread to stop before thread goes into dead state
		while (isRunning()) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}

		//Fire state changed
		fireStateChanged();
	}

	/**
	 * Generate log message to system outstream
	 */
	public static void systemLog(final String strMessage) {
		systemLog(strMessage, null);
	}


	/**
	 * Generate log message to system outstream
	 */
	public static void systemLog(final String strMessage, Throwable e) {
		// Messages without a throwable go to standard out; with one, the message goes to standard
		// error followed by the stack trace.
		if (e == null) {
			System.out.println(LUtil.getTime("yyyy-MM-dd HH:mm:ss ") + "["
					+ LUtil.getAppName() + "] " + strMessage);
		} else {
			System.err.println(LUtil.getTime("yyyy-MM-dd HH:mm:ss ") + "["
					+ LUtil.getAppName() + "] " + strMessage);
			e.printStackTrace();
		}
	}

	//***********************************************************************************
	//****************************** VARIABLES
	//***********************************************************************************
	private int THREAD_ID_SERVER = 0;
	/**
	 * Thread keys that getCurrentThreadID matches against; each is passed to the thread created
	 * for it.
	 */
	private String THREAD_SERVER_KEY = "FTServer";
	private int THREAD_ID_CLEANUP_LOG = 0;
	private String THREAD_CLEANUP_LOG_KEY = "FTServer.cleanupLog";
	//Current server thread
	private CorbitServerThread mthrServer;
	//Listeners for server property changes
	protected transient EventListenerList mlistenerList = new EventListenerList();
	//Thread group for all stations
	private ThreadGroup mthrgrpWorkflow;
	//Thread group for all sources
	private ThreadGroup mthrgrpSource;
	//Id for current running preferences save
	public static int PREFERENCES_SAVE_ID = 0;

	//Current system notifications
	private List<ASystemNotification> mvSystemNotification = new ArrayList<ASystemNotification>();

	//Indication that preferences has been loaded
	private boolean mfPreferencesLoaded;
	//Indication that preferences are loading
	private boolean mfLoadingPreferences;
	//Indication that server is in the startup phase
	private boolean mfStartingUp;

	//Amount of days to save autosaved configuration
	public static long AUTO_CONFIG_SAVE_DAYS = 30;

	//Sub servers
	private static CorbitWebServer mserverWeb;
	/**
	 * These static fields are assigned only by their lazy getters and are shared by all
	 * CorbitServer instances.
	 */
	private static CorbitDBServer mserverDB;
	private static CorbitBroadcastServer mserverBroadcast;
	//Manager
	private static ServerPropertiesManager mmgrPref;
	/**
	 * The logger, properties and external tool managers are first created during construction,
	 * when they are registered with the static utilities.
	 */
	private static CorbitLoggerManager mmgrLogger;
	private static ServerExternalToolManager mmgrExternalTool;
	private static ServerHandlerManager mmgrHandler;
	private static ServerWorkflowManager mmgrStation;
	private static ServerWComponentManager mmgrWComponent;
	private static ServerSMTPManager mmgrSMTP;
	private static ServerSystemBucketManager mmgrSystemBucket;
	private static ServerCustomIPTCManager mmgrCustomizedIPTC;
	private static ServerCustomXMPManager mmgrCustomizedXMP;
	//User manager
	private static ServerUserManager mmgrUser;
	private static ServerSourceUtil mmgrSource;
	private static ServerFilterUtil mmgrFilter;
	private static ServerActionUtil mmgrAction;

}//END: Class
