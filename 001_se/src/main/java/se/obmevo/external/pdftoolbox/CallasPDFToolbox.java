/*
 * Integrates the callas pdfToolbox as an external tool. It keeps a user profile path and a temp
 * folder as JavaFX string properties and writes them to and reads them from the setup XML. Once at
 * construction, and again whenever either property changes, it starts a CallasLoaderThread to
 * collect the installed profiles. It also caches each profile's setup map and the profile file's
 * last-modified time, keyed by profile path, and persists both maps by Java serialization to a
 * file in the cache folder. Loader threads call isCallasProfileCacheOk before reading a profile
 * and store results through setCallasProfileCache; every access to the two maps locks the setup
 * map.
 */
package se.obmevo.external.pdftoolbox;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;

import se.obmevo.ThreadIDHolder;
import se.obmevo.core.LUtil;
import se.obmevo.external.AbstractExternalTool;

public abstract class CallasPDFToolbox extends AbstractExternalTool implements ThreadIDHolder {
	// member variables
	private static final long			serialVersionUID					= 1L;

	public static final transient String	EXTERNAL_TOOL_ID					= "callas-pdftoolbox";
	/**
	 * Name of the change event fired by setLoadedProfileString, which the loader thread sets to
	 * "0", then "loaded/total", then "" when it ends.
	 */
	public static final transient String	PROPERTY_LOADED_PROFILES			= "loadedProfiles";
	public static final transient String	PROPERTY_STATUS						= "status";

	/**
	 * Pre-incremented by reloadProfiles for each new loader thread, so getCurrentThreadID reports
	 * the id of the most recently started loader.
	 */
	private transient int					THREAD_ID_PROFILE_LOADER			= 0;
	private transient String				THREAD_ID_PROFILE_LOADER_KEY		= "loadProfiles";

	// userprofile
	private transient StringProperty		mpropUserProfilePath;
	private transient StringProperty		mpropTempFolder;
	/**
	 * Cleared by reloadProfiles and set to true by the loader thread only after every found
	 * profile has been added to the list.
	 */
	private transient boolean				mfAllProfilesLoaded;

	public static transient String			SYNC_CALLAS_CACHE					= "callasCache";

	// instance variables
	private transient String				mstrLoadedProfile;
	/**
	 * Profile path (with backslashes turned into slashes by CallasProfile.setPath) mapped to that
	 * profile's setup variables; this map is also the lock for itself and the map below.
	 */
	private transient Map<String, Map<String, String>> mhsCallasProfileCache		= new HashMap<String, Map<String, String>>();
	/**
	 * Same keys as the setup cache, holding the profile file's lastModified value at the time its
	 * setup was stored.
	 */
	private transient Map<String, Long>		mhsCallasProfileCacheMod			= new HashMap<String, Long>();

	// constructors

	/**
	 * <code>CallasPDFToolbox</code> is the external tool handler for the
	 * callas pdfToolbox.
	 */
	public CallasPDFToolbox() {
		// A change announced under this key rereads the cache file from disk, replacing the
		// in-memory cache.
		LUtil.addPropertyChangeListener("FolderManager", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				loadCallasCache();
			}
		});
		
		// The cache is loaded before the loader thread starts, so the loader's
		// isCallasProfileCacheOk checks already see the cached entries.
		loadCallasCache();
		reloadProfiles();
	}


	/**
	 * Returns null when there is no cache folder or locating it throws; load and save then do
	 * nothing.
	 */
	public final static File getCacheFileCallas() {
		File file = null;
		try {
			file = LUtil.getCacheFolder();
			if (file != null) {
				file = new File(file, "callas.cache");
				file.getParentFile().mkdirs();
			}
		} catch (Exception e) {
		}
		return file;
	}

	// action methods
	public final Map<String, String> getCallasProfileCache(CallasProfile profile) {
		Map<String, String> hs = null;

		// Returns null for a path with no entry, otherwise the stored map instance itself.
		synchronized (mhsCallasProfileCache) {
			hs = mhsCallasProfileCache.get(profile.getPath());
		}

		return hs;
	}


	@Override
	public int getCurrentThreadID(String strThreadClass) {
		// Any other thread class key yields 0.
		if (THREAD_ID_PROFILE_LOADER_KEY.equals(strThreadClass)) {
			return THREAD_ID_PROFILE_LOADER;
		}
		return 0;
	}

	public String getExternalToolID() {
		return EXTERNAL_TOOL_ID;
	}

	/**
	 * Gets the default executable name for the specific tool.
	 *
	 * @return the default exectutable name
	 */
	@Override
	public String getExecutableName() {
		return "pdfToolbox";
	}

	public String getExternalToolName() {
		return "pdfToolbox";
	}

	// properties
	public String getLoadedProfileString() {
		return mstrLoadedProfile == null ? "" : mstrLoadedProfile;
	}

	/**
	 * <p>
	 * Returns the path to the profiles. It checks the userProfilePath property
	 * before it returns the path according to the installation settings.
	 * </p>
	 * 
	 * @return the path to the profiles
	 */
	public final String getProfilePath() {
		StringBuffer str = new StringBuffer();
		String strPathTmp = null;

		strPathTmp = getUserProfilePath();

		// default to the installation profile path if any
		if (strPathTmp != null && strPathTmp.length() > 0) {
			str.append(LUtil.deslashify(strPathTmp));
		} else {
			strPathTmp = getSystemExecutablePath();

			if (strPathTmp != null && strPathTmp.length() > 0) {
				// Assumes the system path ends with the executable name; "/opt/tool/pdfToolbox"
				// loses its 10 trailing characters and becomes "/opt/tool/var/Profiles". With
				// neither path set, the result is "".
				strPathTmp = strPathTmp.substring(0, (strPathTmp.length() - getExecutableName().length())) + "var/Profiles";
				str.append(LUtil.deslashify(strPathTmp));

			}
		}

		strPathTmp = null;

		return str.toString();
	}

	/**
	 * Gets the profiles in a collection (List)
	 * 
	 * @return List<CallasProfile>
	 */

	@SuppressWarnings("unchecked")
	public List<CallasProfile> getProfiles() {
		// The loader thread registers this list under the key and appends each profile as it
		// finishes, so the list can be incomplete while isAllProfilesLoaded() is false.
		return (List<CallasProfile>) LUtil.get("Callas.profiles");
	}

	@Override
	public Element getSetupXML() {
		Element elRoot = super.getSetupXML();
		Element elTmp = null;

		// Null values are written as empty text; setSetupXML reads these element names back.
		elTmp = elRoot.getOwnerDocument().createElement("profile-path");
		elTmp.appendChild(elRoot.getOwnerDocument().createTextNode(
				getUserProfilePath() == null ? "" : getUserProfilePath()));
		elRoot.appendChild(elTmp);

		elTmp = elRoot.getOwnerDocument().createElement("temp-folder");
		elTmp.appendChild(elRoot.getOwnerDocument().createTextNode(getTempFolder() == null ? "" : getTempFolder()));
		elRoot.appendChild(elTmp);

		elTmp = null;
		return elRoot;
	}

	/**
	 * Gets the folder where temp files can be stored.
	 * 
	 * @return The path
	 */
	public String getTempFolder() {
		return tempPathProperty().get();
	}

	/**
	 * Gets the optional user profile path. If the user profile path is
	 * <code>null</code> or <code>empty</code> the default path from the
	 * pdfToolbox will be used.
	 * 
	 * @return The profile path
	 */
	public String getUserProfilePath() {
		return userProfilePathProperty().get();
	}

	@Override
	protected Collection<String> getVersionCommands() throws FileNotFoundException {
		// Two shell lines: CFProcessPath is unset first, then the executable runs with -version,
		// quoted so a path with spaces stays one argument.
		return Arrays.asList(
			"unset CFProcessPath",
			"\"" + getExecutablePath() + "\" -version");
	}

	public boolean isAllProfilesLoaded() {
		return mfAllProfilesLoaded;
	}

	public final boolean isCallasProfileCacheOk(CallasProfile profile) {
		File fileProfile = null;
		// The two defaults differ, so a missing entry (-2) never matches a missing file (-20).
		long lCache = -10;
		long lFileMod = -20;

		fileProfile = new File(profile.getPath());
		if (fileProfile.exists()) {
			lFileMod = fileProfile.lastModified();
		}

		synchronized (mhsCallasProfileCache) {
			lCache = mhsCallasProfileCacheMod.containsKey(profile.getPath()) ? mhsCallasProfileCacheMod
					.get(profile.getPath()) : -2;
		}
		fileProfile = null;

		// Up to date only when the file exists and its lastModified equals the stored value; an
		// entry stored while the file was missing holds -1 and never matches.
		return lCache == lFileMod;
	}
	

	@SuppressWarnings({ "unchecked" })
	private final void loadCallasCache() {
		ObjectInputStream input = null;
		Object objTmp = null;
		File fileInput = getCacheFileCallas();
		Map<String, Map<String, String>> hsCache = null;
		Map<String, Long> hsMod = null;

		if (fileInput != null) {
			// Locks the cache map itself, as writers do, so loads and updates are mutually
			// excluded.
			synchronized (mhsCallasProfileCache) {
				// Both maps are cleared first, so a missing or unreadable file leaves an empty
				// cache. If only the first map could be read, its paths have no time entry and all
				// count as outdated.
				mhsCallasProfileCache.clear();
				mhsCallasProfileCacheMod.clear();

				try {
					if (fileInput.exists()) {
						input = new ObjectInputStream(new FileInputStream(fileInput));

						objTmp = input.readObject();
						// Read order is setup map, then time map, matching the write order in
						// saveCallasCache.
						hsCache = (Map) objTmp;

						LUtil.copyMap(hsCache, mhsCallasProfileCache, false);

						objTmp = input.readObject();
						hsMod = (Map) objTmp;

						LUtil.copyMap(hsMod, mhsCallasProfileCacheMod, false);
					}
				} catch (Exception e) {
					if (isLogging(Level.WARNING)) {
						log(Level.WARNING, "The callas pdfToolbox cache could not be loaded", e);
					}
				} finally {
					
					try {
						input.close();
					} catch (Exception fin) {
					}
				}
			}
		}

		input = null;
		objTmp = null;
		fileInput = null;
		hsCache = null;
		hsMod = null;
	}

	@Override
	protected String parseVersionString(String strVersionOutput) {

		// When the text contains "callas pdfToolbox", only the rest of that line is kept and
		// trimmed, so "x callas pdfToolbox  A B\nC" gives "A B". Otherwise the result from super
		// is returned unchanged.
		String strResult = super.parseVersionString(strVersionOutput);
		String strPrefix = "callas pdfToolbox";
		if (strResult != null) {
			int iIndex = strResult.indexOf(strPrefix);
			if (iIndex != -1) {
				strResult = strResult.substring(iIndex + strPrefix.length());
				iIndex = strResult.indexOf("\n");
				if (iIndex != -1) {
					strResult = strResult.substring(0, iIndex);
				}
				strResult = strResult.trim();
			}
		}
		strPrefix = null;
		return strResult;
	}


	private void reloadProfiles() {
		// The flag is cleared before the new thread starts, so isAllProfilesLoaded reports false
		// until that thread completes.
		setAllProfilesLoaded(false);
		new CallasLoaderThread(++THREAD_ID_PROFILE_LOADER, this, THREAD_ID_PROFILE_LOADER_KEY, LUtil.getLogManager()).start();
	}

	private final void saveCallasCache() {
		ObjectOutputStream output = null;
		File fileOutput = getCacheFileCallas();
		File fileTmp = null;

		if (fileOutput != null) {
			try {
				// Both maps are serialized to a temp file that is then moved onto the cache file;
				// if writing fails before the move, the existing cache file is left as it was.
				fileTmp = LUtil.createTempFile("FTcallas", ".cache");

				output = new ObjectOutputStream(new FileOutputStream(fileTmp));

				// Only called from setCallasProfileCache while it holds the cache lock, so no
				// locking writer changes the maps during serialization.
				output.writeObject(mhsCallasProfileCache);
				output.writeObject(mhsCallasProfileCacheMod);
				output.flush();

				LUtil.move(fileTmp, fileOutput);
			} catch (Exception e) {
				if (isLogging(Level.WARNING)) {
					log(Level.WARNING, "The callas pdfToolbox cache could not be saved", e);
				}
			} finally {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
		}

		output = null;
		fileOutput = null;
		fileTmp = null;
	}

	public void setAllProfilesLoaded(boolean fLoaded) {
		mfAllProfilesLoaded = fLoaded;
	}

	public final void setCallasProfileCache(CallasProfile profile, Map<String, String> hsProfileSetup) {
		File fileProfile = null;
		// Stays -1 when the profile file does not exist.
		long lFileMod = -1;

		fileProfile = new File(profile.getPath());
		if (fileProfile.exists()) {
			lFileMod = fileProfile.lastModified();
		}

		synchronized (mhsCallasProfileCache) {
			// A null setup removes the path from both maps. Every call, including a removal,
			// rewrites the whole cache file before the lock is released.
			if (hsProfileSetup == null) {
				mhsCallasProfileCache.remove(profile.getPath());
				mhsCallasProfileCacheMod.remove(profile.getPath());
			} else {
				mhsCallasProfileCache.put(profile.getPath(), hsProfileSetup);
				mhsCallasProfileCacheMod.put(profile.getPath(), lFileMod);
			}

			saveCallasCache();
		}

		fileProfile = null;
	}

	/**
	 * Sets the loaded profile string
	 * 
	 * @param str
	 *            The profiles loaded string
	 */
	public void setLoadedProfileString(String str) {
		// Listeners receive the old and the new text.
		String strOld = mstrLoadedProfile;
		mstrLoadedProfile = str;

		// notify listeners
		firePropertyChange(PROPERTY_LOADED_PROFILES, strOld, str);

		strOld = null;
	}

	@Override
	public void setSetupXML(Element elRoot, boolean fOverrideStatus, boolean fOverrideVersion) {
		super.setSetupXML(elRoot, fOverrideStatus, fOverrideVersion);
	
		String strTmp = null;
		
		strTmp = "";
		try {
			// Falls back to the userProfilePath element when profile-path is absent or empty. A
			// missing element gives "" through the XPath string conversion, and a lookup that
			// throws leaves "".
			strTmp = (String) LUtil.getXPathResult(elRoot, "./profile-path", null,
					XPathConstants.STRING);
		} catch (Exception e) {
		}
		if (strTmp == null || strTmp.isEmpty()) {
			try {
				strTmp = (String) LUtil.getXPathResult(elRoot, "./userProfilePath", null,
						XPathConstants.STRING);
			} catch (Exception e) {
			}
		}
		// Setting a different value fires the property listener, which calls fireSetupChanged and
		// starts a new profile loader.
		setUserProfilePath(strTmp);
		
		strTmp = "";
		try {
			strTmp = (String) LUtil.getXPathResult(elRoot, "./temp-folder", null,
					XPathConstants.STRING);
		} catch (Exception e) {
		}
		// Same fallback as for the profile path, using the tempPath element.
		if (strTmp == null || strTmp.isEmpty()) {
			try {
				strTmp = (String) LUtil.getXPathResult(elRoot, "./tempPath", null,
						XPathConstants.STRING);
			} catch (Exception e) {
			}
		}
		setTempFolder(strTmp);
		
		strTmp = null;

	}
	
	public void setTempFolder(String strPath) {
		tempPathProperty().set(strPath);
	}
	
	/**
	 * Sets the optional user profile path. If the user profile path is
	 * <code>null</code> or <code>empty</code> the default path from the
	 * pdfToolbox will be used.
	 * 
	 * @param strPath
	 *            The profile path
	 */
	public void setUserProfilePath(String strPath) {
		userProfilePathProperty().set(strPath);
	}

	/**
	 * Gets the temp folder path property.
	 * 
	 * @return The property
	 */
	public StringProperty tempPathProperty() {
		if (mpropTempFolder == null) {
			// Created on first use with "" as its value, so getTempFolder returns "" until a value
			// is set.
			mpropTempFolder = new SimpleStringProperty(this, "temp folder path", "");
			// A change listener runs only when the value actually changes, so setting the same
			// path again starts no reload.
			mpropTempFolder.addListener((observable, oldValue, newValue) -> {
					fireSetupChanged();
					reloadProfiles();
			});
		}
		return mpropTempFolder;
	}

	/**
	 * Gets the user profile path property.
	 * 
	 * @return The property
	 */
	public StringProperty userProfilePathProperty() {
		if (mpropUserProfilePath == null) {
			// Same lazy creation and listener as the temp folder property: a changed profile path
			// fires a setup change and starts a new profile loader.
			mpropUserProfilePath = new SimpleStringProperty(this, "user profile path", "");
			mpropUserProfilePath.addListener((observable, oldValue, newValue) -> {
					fireSetupChanged();
					reloadProfiles();
			});
		}
		return mpropUserProfilePath;
	}

}
