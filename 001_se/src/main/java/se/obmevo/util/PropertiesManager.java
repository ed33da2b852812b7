/*
 * Keeps a Properties set loaded lazily from an optional file, pruned against getAllowedKeys on
 * first load. Each setProperty, and each removeProperty that removes an existing key, writes the
 * whole set back to the file. Unlike the preferences version, the loaded set belongs to each
 * instance.
 */
package se.obmevo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.BackingStoreException;

public class PropertiesManager {
	private transient File mfileProp;
	private Properties mprop;
	
	public PropertiesManager (File fileProp) {
		mfileProp = fileProp;
	}
	
	/**
	 * Drops keys not in the allowed map and fills missing keys that have non-null defaults, then
	 * saves. A null or empty map leaves the set untouched and unsaved.
	 */
	protected void cleanupProperties (Properties prop) throws BackingStoreException {
		Map<String, String> mapAllowedPreferenceKeys = getAllowedKeys ();
		
		if (mapAllowedPreferenceKeys != null && !mapAllowedPreferenceKeys.isEmpty()) {
			for (String strKey : prop.stringPropertyNames()) {
				if (!mapAllowedPreferenceKeys.containsKey(strKey)) {
					prop.remove(strKey);
					System.out.println ("Removes property key '" + strKey + "'");
				}
			}
			
			for (String strKey : mapAllowedPreferenceKeys.keySet()) {
				if (prop.getProperty(strKey) == null && mapAllowedPreferenceKeys.get(strKey) != null) {
					prop.setProperty (strKey, mapAllowedPreferenceKeys.get(strKey));
				}
			}
			
			saveProperties ();
		}
		
		mapAllowedPreferenceKeys = null;
	}
	
	
	protected Map<String, String> getAllowedKeys () {
		return null;
	}
	
	/**
	 * The default is passed as text and parsed back when the key is absent; a stored value such as
	 * "abc" fails to parse and the default is returned.
	 */
	public int getIntProperty (String strKey, int iDefault) {
		Integer iValue = iDefault;
		try {
			iValue = Integer.parseInt(getProperty (strKey, iDefault + ""));
		} catch (Exception e) {
			// ignore this value, keep the default
		}
		return iValue;
	}
	
	public String getProperty (String strKey, String strDefault) {
		return getProperties().getProperty(strKey, strDefault);
	}
	
	public File getPropertyFile () {
		return mfileProp;
	}
	
	public Properties getProperties () {
		if (mprop == null) {
			File fileProp = getPropertyFile ();
			// Assigned before cleanup, so the saveProperties call inside cleanup reuses this set.
			// A missing file gives an empty set that cleanup may fill with defaults.
			mprop = new Properties ();
			if ((fileProp != null) && fileProp.exists()) {
				try {
					mprop.load (new FileInputStream (fileProp));
				} catch (Exception e) {
					System.err.println ("Could not load properties from local file " + fileProp);
					e.printStackTrace ();
				}
			}
			
			if (mprop != null) {
				try {
					cleanupProperties (mprop);
				} catch (BackingStoreException e) {
					System.err.println ("Could not clean up properties");
					e.printStackTrace ();
				}
			}
		}
		
		return mprop;
	}

	public void removeProperty (String strKey) {
		if (getProperties().remove(strKey) != null) {
			saveProperties ();
		}
	}
	
	public void saveProperties () {
		saveProperties (getProperties ());
	}
		
	/**
	 * Without a property file this does nothing, so changes stay in memory only.
	 */
	public void saveProperties (Properties prop) {
		if (getPropertyFile () != null) {
			try {
				prop.store (new FileOutputStream (getPropertyFile ()), "Corbit Server Properties");
			} catch (Exception e) {
				System.err.println ("Could not save properties to file " + getPropertyFile ());
				e.printStackTrace ();
			}
		}
	}
	
	public void setProperty (String strKey, String strValue) {
		getProperties().setProperty(strKey, strValue);
		saveProperties ();
	}
}
