/*
 * Keeps string properties backed by one local file, loading them on first access and rewriting the
 * whole file after each change. On first load, cleanupProperties filters keys through the map that
 * subclasses return from getAllowedKeys. setProperty and removeProperty change the in-memory set,
 * then call the propertySet or propertyRemoved hooks, which save by default. Load and save errors
 * are printed and otherwise ignored.
 */
package se.obmevo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.BackingStoreException;

/**
 * 管理保存在本地文件中的properties
 *
 */
public class PropertiesManager {

    /**
     * May be null; then nothing is loaded or saved and the properties exist only in memory.
     */
    private transient File mfileProp;
    /**
     * Per instance, loaded from this manager's own file the first time getProperties is called.
     */
    private Properties mprop;

    public PropertiesManager(File fileProp) {
        mfileProp = fileProp;
    }

    protected void cleanupProperties(Properties prop) throws BackingStoreException {
        Map<String, String> mapAllowedPreferenceKeys = getAllowedKeys();
        // A null or empty allowed map leaves the properties untouched and skips the save.
        if (mapAllowedPreferenceKeys != null && !mapAllowedPreferenceKeys.isEmpty()) {
            for (String strKey : prop.stringPropertyNames()) {
                if (!mapAllowedPreferenceKeys.containsKey(strKey)) {
                    prop.remove(strKey);
                    System.out.println("Removes property key '" + strKey + "'");
                }
            }
            for (String strKey : mapAllowedPreferenceKeys.keySet()) {
                // Missing keys get their default, but an allowed key whose default is null is
                // never added.
                if (prop.getProperty(strKey) == null &&
                        mapAllowedPreferenceKeys.get(strKey) != null) {
                    prop.setProperty(strKey, mapAllowedPreferenceKeys.get(strKey));
                }
            }
            // When this runs from getProperties, mprop is already assigned, so the save reuses it
            // instead of loading again.
            saveProperties();
        }
        mapAllowedPreferenceKeys = null;
    }

    public Map<String, String> getAllProperties() {
        Map<String, String> map = new HashMap<String, String>();
        // Copies every entry into a new HashMap while holding the Properties monitor; later
        // changes don't reach the returned map.
        synchronized (getProperties()) {
            for (Object objKey : getProperties().keySet()) {
                map.put(objKey.toString(), getProperties().getProperty(objKey.toString()));
            }
        }
        return map;
    }

    protected Map<String, String> getAllowedKeys() {
        // Null means no filtering; subclasses return key-to-default pairs to turn cleanup on.
        return null;
    }

    /**
     * 返回相关属性作为int数字的结果，检测不到相关主键或无法解析就返回默认值
     */
    public int getIntProperty(String strKey, int iDefault) {
        // With default 5, a missing key or a stored "abc" yields 5, while a stored "12" yields 12.
        Integer iValue = iDefault;
        try {
            iValue = Integer.parseInt(getProperty(strKey, iDefault + ""));
        } catch (Exception e) {
        }
        return iValue;
    }

    public String getProperty(String strKey, String strDefault) {
        return getProperties().getProperty(strKey, strDefault);
    }

    public File getPropertyFile() {
        return mfileProp;
    }

    private Properties getProperties() {
        // Loaded once per instance; a missing file starts from an empty set, and a failed load is
        // only logged.
        if (mprop == null) {
            File fileProp = getPropertyFile();
            mprop = new Properties();
            if (fileProp != null && fileProp.exists()) {
                try (FileInputStream in = new FileInputStream(fileProp)) {
                    mprop.load(in);
                } catch (Exception e) {
                    System.err.println("Could not load properties from local file " + fileProp);
                    e.printStackTrace();
                }
            }
            if (mprop != null) {
                try {
                    cleanupProperties(mprop);
                } catch (BackingStoreException e) {
                    System.err.println("Could not clean up properties");
                    e.printStackTrace();
                }
            }
        }
        return mprop;
    }

    protected void propertyRemoved(String strKey, Object objValue) {
        // Both hooks run after the in-memory change, so an override that skips the save keeps the
        // file unchanged.
        saveProperties();
    }

    protected void propertySet(String strKey, Object objOldValue, String strNewValue) {
        saveProperties();
    }

    public void removeProperty(String strKey) {
        Object objValue = getProperties().remove(strKey);
        // Only an existing key triggers the hook, so removing an absent key writes nothing.
        if (objValue != null) {
            propertyRemoved(strKey, objValue);
        }
    }

    public void saveProperties() {
        saveProperties(getProperties());
    }

    public void saveProperties(Properties prop) {
        if (getPropertyFile() != null) {
            try (FileOutputStream out = new FileOutputStream(getPropertyFile())) {
                prop.store(out, "Corbit Server Properties");
            } catch (Exception e) {
                System.err.println("Could not save properties to file " + getPropertyFile());
                e.printStackTrace();
            }
        }
    }

    public void setProperty(String strKey, String strValue) {
        // A null value means removal, since Properties cannot store null values.
        if (strValue == null) {
            removeProperty(strKey);
            return;
        }
        Object objOldValue = getProperties().setProperty(strKey, strValue);
        propertySet(strKey, objOldValue, strValue);
    }
}
