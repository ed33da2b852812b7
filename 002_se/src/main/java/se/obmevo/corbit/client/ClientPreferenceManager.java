package se.obmevo.corbit.client;

import com.pelbera.util.IFolderManager;

import java.io.File;
import java.util.logging.Level;

import se.obmevo.FolderManager;
import se.obmevo.core.LUtil;
import se.obmevo.util.PreferenceManager;

/**
 * Preferences for cache, log and temp folders, log level and log cleanup days, with per-platform
 * defaults.
 */
public class ClientPreferenceManager extends PreferenceManager implements FolderManager, IFolderManager {
	public final static String PREF_CACHE_FOLDER = "cacheFolder";

	/**
	 * On Windows this depends on getRootFolder; with LOCALAPPDATA missing or empty the root is
	 * null and the path is relative.
	 */
	public final static String DEFAULT_CACHE_FOLDER = LUtil.WIN ? new File( getRootFolder(), "caches" ).getPath()
			: new File( System.getProperty( "user.home" ), "Library/Caches/CorbitClient" ).getPath();

	public final static String PREF_LOG_FOLDER = "logFolder";

	public final static String DEFAULT_LOG_FOLDER = LUtil.WIN ? new File( getRootFolder(), "logs" ).getPath()
			: new File( System.getProperty( "user.home" ), "Library/Logs/CorbitClient" ).getPath();

	public final static String PREF_LOG_FOLDER_CLEANUP_DAYS = "logFolderCleanupDays";

	public final static int DEFAULT_LOG_FOLDER_CLEANUP_DAYS = 3;

	public final static String PREF_LOG_LEVEL = "logLevel";

	public final static String DEFAULT_LOG_LEVEL = Level.INFO.getName();

	/**
	 * Default location for the temp folder is defined by system property <code>java.io.tmpdir</code>.
	 * <p>
	 * By setting the same property, changing the temp folder will set this property.
	 * All temp files through this application will use the new location, even other libraries.
	 */
	public final static String PREF_TEMP_FOLDER = "tempFolder";

	/**
	 * Constructor
	 * @param clsPrefNode class of the preference node
	 */
	public ClientPreferenceManager( Class<?> clsPrefNode ) {
		super( null, clsPrefNode );
	}

	/**
	 * Folder for cached files
	 * @see FolderManager#getCacheFolder()
	 */
	@Override
	public File getCacheFolder() {
		// Creates the folder first so the write check tests the real target.
		File file = new File( getPreferences().get( PREF_CACHE_FOLDER, DEFAULT_CACHE_FOLDER ) );
		file.mkdirs();

		// Force a valid value, otherwise revert to default
		if ( !LUtil.checkFolderWrite( file.getPath() ) ) {
			file = new File( DEFAULT_CACHE_FOLDER );
			file.mkdirs();

			// The default is stored only if it could be created; otherwise the unwritable file is
			// still returned.
			if ( file.exists() ) {
				getPreferences().put( PREF_CACHE_FOLDER, DEFAULT_CACHE_FOLDER );
			}
		}

		return file;
	}

	@Override
	public File getLibFolder() {
		File file = new File( System.getProperty( "user.dir" ) );
		file = new File( file, "lib" );
		return file;
	}

	public double getLiveLogCacheLimit() {
		// Fixed limit; not read from preferences.
		return 12d;
	}

	/**
	 * {@inheritDoc}
	 * @see FolderManager#getLogFolder()
	 */
	@Override
	public File getLogFolder() {
		File file = new File( getPreferences().get( PREF_LOG_FOLDER, DEFAULT_LOG_FOLDER ) );
		file.mkdirs();

		// Force a valid value, otherwise revert to default
		if ( !LUtil.checkFolderWrite( file.getPath() ) ) {
			file = new File( DEFAULT_LOG_FOLDER );
			file.mkdirs();

			if ( file.exists() ) {
				getPreferences().put( PREF_LOG_FOLDER, DEFAULT_LOG_FOLDER );
			}
		}

		return file;
	}

	/**
	 * Days after that any log file in log folder shall be cleaned up
	 * @return days
	 */
	public int getLogFolderCleanupDays() {
		// Defaults to 3 days when unset.
		return getPreferences().getInt( PREF_LOG_FOLDER_CLEANUP_DAYS, DEFAULT_LOG_FOLDER_CLEANUP_DAYS );
	}

	public Level getLogLevel() {
		// Level.parse throws IllegalArgumentException for a stored name it cannot read.
		return  Level.parse( getPreferences().get( PREF_LOG_LEVEL, DEFAULT_LOG_LEVEL ) );
	}

	/**
	 * Root is computed once and cached; a null result on Windows is not cached and is recomputed
	 * on every call.
	 */
	public static File getRootFolder() {
		if ( mfileRoot == null ) {
			if ( LUtil.WIN ) {
				// Windows
				String strTmp = LUtil.getSystemEnvironmentValue( "LOCALAPPDATA" );
				mfileRoot = ( strTmp != null && strTmp.length() > 0 ) ? new File( strTmp, "CorbitClient" ) : null;
				strTmp = null;
			} else {
				// Mac
				if ( System.getProperty( "app.bundlePath" ) != null && !System.getProperty( "app.bundlePath" ).isEmpty() ) {
					// App
					mfileRoot = new File( System.getProperty( "app.bundlePath" ) );
				} else {
					// Other Mac solutions
					mfileRoot = new File( System.getProperty( "user.home" ) + "/Library/Application Support/CorbitClient" );
				}
			}
		}
		return mfileRoot;
	}

	@Override
	public String getTempFilePrefix() {
		return "CorbitC";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public File getTempFolder() {
		String strFolder = System.getProperty( "java.io.tmpdir" );

		// The stored folder defaults to the current java.io.tmpdir, so an unset preference keeps
		// the JVM value.
		File file = new File( getPreferences().get( PREF_TEMP_FOLDER, strFolder ) );

		// Make sure folder exists
		file.mkdirs();

		// Force a valid value, otherwise revert to default
		if ( !LUtil.checkFolderWrite( file.getPath() ) ) {
			// Fallback leaves java.io.tmpdir untouched.
			file = new File( strFolder );
		} else {
			/**
			 * Set property to have a consistent way
			 */
			System.setProperty( "java.io.tmpdir", file.getPath() );
		}

		return file;
	}

	public void setLogFolder( File file ) {
		// A null file is ignored and nothing is saved.
		if ( file != null ) {
			// Store and also update log settings
			getPreferences().put( PREF_LOG_FOLDER, file.getPath() );
			LUtil.put( PREF_LOG_FOLDER, file.getPath(), true );
			savePreferences();
		}
	}

	/**
	 * @param iDays Days after that any log file in log folder shall be cleaned up
	 */
	public void setLogFolderCleanupDays( int iDays ) {
		// Store and also update log settings
		getPreferences().putInt( PREF_LOG_FOLDER_CLEANUP_DAYS, iDays );
		// Negative or zero day counts are stored as given.
		LUtil.put( PREF_LOG_FOLDER_CLEANUP_DAYS, iDays, true );
		savePreferences();
	}

	public void setLogLevel( Level level ) {
		if ( level != null ) {
			// Store and also update log settings
			getPreferences().put( PREF_LOG_LEVEL, level.getName() );
			LUtil.put( PREF_LOG_LEVEL, level, true );
			savePreferences();
		}
	}

	public void setTempFolder( File file ) {
		/**
		 * Ensure folder exists otherwise the setting is not valid
		 */
		if ( file != null && LUtil.checkFolderWrite( file.getPath() ) ) {
			// Store and also update settings
			getPreferences().put( PREF_TEMP_FOLDER, file.getPath() );
			LUtil.put( PREF_TEMP_FOLDER, file.getPath(), true );

			/**
			 * Since all temp files shall use this folder, the global property is also set
			 */
			System.setProperty( "java.io.tmpdir", file.getPath() );
			savePreferences();
		}
	}


	private static transient File mfileRoot;
	private static transient File mfilePref;
}
