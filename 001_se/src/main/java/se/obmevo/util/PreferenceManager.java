/*
 * Loads and saves java.util.prefs settings for one package node, mirrored to an optional export
 * file. getPreferences imports the file into the backing store, takes the user node and prunes it
 * against getAllowedKeys. savePreferences exports to the file and flushes. The node is held in a
 * static field, so all instances share whichever node was loaded first.
 */
package se.obmevo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import se.obmevo.core.LUtil;

public class PreferenceManager {
	
	private transient File mfilePref;
	private transient Class<?> mclsPrefNode;
	/**
	 * Static: set once by the first getPreferences call of any instance, then reused regardless of
	 * each instance's file or class.
	 */
	private static Preferences mprefsCore;
	
	public PreferenceManager (File filePref, Class<?> clsPrefNode) {
		mfilePref = filePref;
		mclsPrefNode = clsPrefNode;
	}
	
	/**
	 * With allowed {a:"1", b:null} and stored keys {a, c}: c is removed, a is kept, and b is not
	 * added because its default is null. An empty or null map changes nothing and skips saving.
	 */
	protected void cleanupPreferences (Preferences prefs) throws BackingStoreException {
		Map<String, String> mapAllowedPreferenceKeys = getAllowedKeys ();
		String[] rgstrKey = prefs == null ? null : prefs.keys ();
		
		if (mapAllowedPreferenceKeys != null && !mapAllowedPreferenceKeys.isEmpty()) {
			int iM = (rgstrKey == null ? 0 : rgstrKey.length);
			
			for (int i=0; i<iM; i++) {
				if (!mapAllowedPreferenceKeys.containsKey(rgstrKey[i])) {
					prefs.remove (rgstrKey[i]);
					System.out.println ("Corbit Server removes preferences key '" + rgstrKey[i] + "'");
				}
			}
			
			for (String strKey : mapAllowedPreferenceKeys.keySet()) {
				if (prefs.get(strKey, null) == null && mapAllowedPreferenceKeys.get(strKey) != null) {
					prefs.put (strKey, mapAllowedPreferenceKeys.get(strKey));
				}
			}
			
			savePreferences ();
		}
		
		mapAllowedPreferenceKeys = null;
		rgstrKey = null;
	}
	
	
	/**
	 * Returns null, so cleanup does nothing unless an override supplies the allowed keys with
	 * their defaults.
	 */
	protected Map<String, String> getAllowedKeys () {
		return null;
	}
	

	public File getPreferenceFile () {
		return mfilePref;
	}


	public Preferences getPreferences () {
		if (mprefsCore == null) {
			File filePrefsCore = getPreferenceFile ();

			if ((filePrefsCore != null) && filePrefsCore.exists()) {
				try {
					// Imported before the node is read, so values from the file are already in the
					// backing store.
					Preferences.importPreferences (new FileInputStream (filePrefsCore));
				} catch (Exception e) {
					System.err.println ("Could not load preferences from local file " + filePrefsCore);
					e.printStackTrace ();
				}
			}

			try {
				// Assigned before cleanup runs, so the savePreferences call inside cleanup gets
				// this node back instead of re-entering the load.
				mprefsCore = getPreferencesUser ();
			} catch (Exception e) {
				// ignored, the preferences stay unset
			}

			if (mprefsCore != null) {
				try {
					cleanupPreferences (mprefsCore);
				} catch (BackingStoreException e) {
					System.err.println ("Could not clean up preferences");
					e.printStackTrace ();
				}
			}
		}

		return mprefsCore;
	}
	
	
	@SuppressWarnings("unused")
	private Preferences getPreferencesSystemWide () {
		Preferences pref = null;
		pref = Preferences.systemNodeForPackage (mclsPrefNode);
		return pref;
	}
	
	
	private Preferences getPreferencesUser () {
		Preferences pref = null;
		pref = Preferences.userNodeForPackage (mclsPrefNode);
		return pref;
	}
	
	public void savePreferences () {
		savePreferences (getPreferences ());
	}
	
	/**
	 * Writes the export file first when one is set, then flushes the backing store; each step
	 * reports its own failure and does not stop the other.
	 */
	public void savePreferences (Preferences pref) {
		if (getPreferenceFile () != null) {
			try {
				pref.exportNode (new FileOutputStream (getPreferenceFile ()));
			} catch (Exception e) {
				System.err.println ("Could not save core preferences to file " + getPreferenceFile ().getAbsolutePath ());
				e.printStackTrace ();
			}
		}

		try {
			pref.flush ();
		} catch (BackingStoreException e) {
			LUtil.log (Level.SEVERE, "Could not save core preferences to backing store", e);
			System.err.println ("Could not save core preferences to backing store");
			e.printStackTrace ();
		}
	}
}
