package com.pelbera.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Class to wrap common operations with preferences. The class uses the user preferences of the given package node and optionally mirrors them to a file.
 *
 */
public class PreferenceManager {
    /** The preferences file location */
    private transient File mfilePref;

    /** Used to uniquely identify the program preferences */
    private transient Class<?> mclsPrefNode;

    /** The core preferences of the program */
    private static Preferences mprefsCore = null;

    /**
     * Creates the class to manage preferences. If a file is specified, the preferences are restored from that file when it exists, and otherwise the
     * preferences are written to it.
     *
     * @param filePref
     *          The file to store to or restore from the program preferences.
     * @param clsPrefNode
     *          The class whose package identifies the preferences node.
     */
    public PreferenceManager(File filePref, Class<?> clsPrefNode) {
        // Stored only; the file is not read until getPreferences is called.
        mfilePref = filePref;
        mclsPrefNode = clsPrefNode;
    }

    /**
     * Returns the File that holds the current Preferences file
     *
     * @return The File that holds the current Preferences file
     */
    public File getPreferenceFile() {
        return mfilePref;
    }

    /**
     * Returns the current Preferences set. First it imports the preferences from the file (if a file was passed and exists). If that is not possible it uses
     * the user preferences of the package node and exports them to the file, if one was passed.
     *
     * @return The current Preferences set.
     */
    public Preferences getPreferences() {
        // mprefsCore is static, so the first instance to call this fixes the preferences for every
        // PreferenceManager. Later instances' files and classes are ignored.
        if (mprefsCore == null) {
            Preferences pref = null;

            // Check if the file exists. If so restore preferences from that file.
            File filePrefsCore = getPreferenceFile();
            if ((filePrefsCore != null) && (filePrefsCore.exists())) {
                try {
                    // Import merges the file into the user/system preference trees. The node for
                    // mclsPrefNode's package is then read back from there.
                    Preferences.importPreferences(new FileInputStream(filePrefsCore));
                    // The input stream is not closed here.
                    mprefsCore = Preferences.userNodeForPackage(mclsPrefNode);
                } catch (Exception e) {
                    // Fall back to the standard preferences below
                }

            }

            // If no file, import from standard preferences. If file exists and fails so does the above.
            if (mprefsCore == null) {
                // Try to get it from the OS storage
                try {
                    // This path is reached when there is no file or the import failed. A failed
                    // import leaves an existing file to be overwritten by the export below.
                    pref = Preferences.userNodeForPackage(mclsPrefNode);
                    mprefsCore = pref;
                } catch (Throwable t) {
                    System.err.println("Could not get main preferences from registry");
                    t.printStackTrace();
                }

                // Write them to the core file if we have define one. If this fails make sure the user knows it.
                if (filePrefsCore != null) {
                    try {
                        // If userNodeForPackage threw, pref is null, and the NullPointerException
                        // is caught and reported as a save failure.
                        pref.exportNode(new FileOutputStream(filePrefsCore));
                    } catch (Exception e) {
                        System.err.println("Could not save core preferences to file " + filePrefsCore.getAbsolutePath());
                        e.printStackTrace();
                    }
                }
            }
        }

        return mprefsCore;
    }

    /**
     * Call this method to write back the current preferences. If a file has been passed to this class the preferences are exported to that file. In any case
     * the preferences are then flushed to the standard storage.
     */
    public void savePreferences() {
        // Loads the preferences first if needed, which may export them to the file before this
        // export runs.
        savePreferences(getPreferences());
    }

    /**
     * Call this method to write back the given preferences. If a file has been passed to this class the preferences are exported to that file. In any case
     * the preferences are then flushed to the standard storage.
     *
     * @param pref
     *          The preferences to save.
     */
    public void savePreferences(Preferences pref) {
        if (getPreferenceFile() != null) {
            // Write them to the core file
            try {
                // The file is exported before the flush, so a backing-store failure still leaves
                // the file copy written.
                pref.exportNode(new FileOutputStream(getPreferenceFile()));
            } catch (Exception e) {
                System.err.println("Could not save core preferences to file " + getPreferenceFile().getAbsolutePath());
                e.printStackTrace();
            }
        }

        // Write the global storage to the OS anyway
        try {
            // A flush failure is only reported; the file export has already happened.
            pref.flush();
        } catch (BackingStoreException e) {
            System.err.println("Could not save core preferences to backing store");
            e.printStackTrace();
        }
    }
}
