package se.obmevo.corbit.core.util;

import com.pelbera.util.IFolderManager;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.obmevo.FolderManager;
import se.obmevo.util.PropertiesManager;

/**
 * The server settings, kept in the file CorbitServer.properties of the server's working folder
 * (the root folder), and the folders the server uses. The keys are those the installer writes
 * (www.port, broadcast.host, broadcast.port.tcp, initial-admin.login, ..., init-license) and
 * those the server reads beside them; any other key is removed from the file.
 */
public class ServerPropertiesManager extends PropertiesManager implements FolderManager, IFolderManager {
	public final static String PROPERTIES_FILE_NAME = "CorbitServer.properties";

	public final static String PREF_AUTO_BACKUP_FOLDER = "autoBackupFolder";

	public final static String PREF_CACHE_FOLDER = "cacheFolder";

	public final static String PREF_INCLUDED_INTEGRATION_TOOLS = "integrationTools";

	public final static String PREF_INITIAL_ADMIN_LOGIN = "initial-admin.login";

	public final static String PREF_INITIAL_ADMIN_PASSWORD = "initial-admin.password";

	public final static String PREF_LOG_FOLDER = "logFolder";

	public final static String PREF_LOG_FOLDER_CLEANUP_DAYS = "logFolderCleanupDays";

	public final static int DEFAULT_LOG_FOLDER_CLEANUP_DAYS = 3;

	public final static String PREF_VERSION_BACKUP_FOLDER = "versionBackupFolder";

	public final static String DEFAULT_WWW_SSL_KEYFILE = new File(getRootFolder(), "keystore.p12").getPath();

	/**
	 * File of the setup of Corbit version 6, loaded when the database holds no setup
	 */
	public final static String FT_SETUP_FILE_VERSION_6 = "FTSetup.xml";

	/**
	 * Every key a server setting may have; none has a default written to the file, the readers
	 * hold the defaults.
	 */
	private final static List<String> ALLOWED_KEYS = Arrays.asList("www.port", "broadcast.host", "broadcast.port.tcp",
			PREF_INITIAL_ADMIN_LOGIN, PREF_INITIAL_ADMIN_PASSWORD, "LogCacheDays", "www.ssl.port", "logLevel", PREF_AUTO_BACKUP_FOLDER,
			PREF_CACHE_FOLDER, PREF_VERSION_BACKUP_FOLDER, "www.ssl.keystoreType", PREF_LOG_FOLDER_CLEANUP_DAYS, "portfolio.pageSize",
			"www.ssl.keystorePass", "www.ssl.keyAlias", PREF_LOG_FOLDER, "www.ssl.keystoreFile", PREF_INCLUDED_INTEGRATION_TOOLS, "init-license");

	public ServerPropertiesManager() {
		super(new File(getRootFolder(), PROPERTIES_FILE_NAME));
	}

	/**
	 * The server's root folder: its working folder, where it keeps its license, database (_db) and
	 * web server (_www) folders.
	 */
	public static File getRootFolder() {
		return new File(System.getProperty("user.dir"));
	}

	@Override
	protected Map<String, String> getAllowedKeys() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String strKey : ALLOWED_KEYS) {
			map.put(strKey, null);
		}
		return map;
	}

	public File getAutoBackupFolder() {
		return getFolder(PREF_AUTO_BACKUP_FOLDER, "backup/auto");
	}

	@Override
	public File getCacheFolder() {
		return getFolder(PREF_CACHE_FOLDER, "cache");
	}

	/**
	 * @return the version 6 setup file in the root folder, or null when there is none
	 */
	public File getFTSetupFileVersion6() {
		File file = new File(getRootFolder(), FT_SETUP_FILE_VERSION_6);
		return file.isFile() ? file : null;
	}

	/**
	 * @return IDs of the integration tools to include (comma separated setting), or null for all
	 */
	public List<String> getIncludedIntegrationToolsID() {
		String strValue = getProperty(PREF_INCLUDED_INTEGRATION_TOOLS, "").trim();
		return strValue.isEmpty() ? null : Arrays.asList(strValue.split("\\s*,\\s*"));
	}

	public String getInitialAdminLogin() {
		return getProperty(PREF_INITIAL_ADMIN_LOGIN, "");
	}

	public String getInitialAdminPassword() {
		return getProperty(PREF_INITIAL_ADMIN_PASSWORD, "");
	}

	@Override
	public File getLibFolder() {
		return new File(getRootFolder(), "lib");
	}

	@Override
	public File getLogFolder() {
		return getFolder(PREF_LOG_FOLDER, "logs");
	}

	/**
	 * Days after that any log file in log folder shall be cleaned up
	 * @return days
	 */
	public int getLogFolderCleanupDays() {
		return getIntProperty(PREF_LOG_FOLDER_CLEANUP_DAYS, DEFAULT_LOG_FOLDER_CLEANUP_DAYS);
	}

	@Override
	public String getTempFilePrefix() {
		return "CorbitS";
	}

	@Override
	public File getTempFolder() {
		return new File(System.getProperty("java.io.tmpdir"));
	}

	public File getVersionBackupFolder() {
		return getFolder(PREF_VERSION_BACKUP_FOLDER, "backup/version");
	}

	/**
	 * The folder set under the key, or the default folder under the root folder; created when
	 * missing.
	 */
	private File getFolder(String strKey, String strDefault) {
		String strFolder = getProperty(strKey, "");
		File file = strFolder.isEmpty() ? new File(getRootFolder(), strDefault) : new File(strFolder);
		file.mkdirs();
		return file;
	}
}
