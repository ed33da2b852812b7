/*
 * Warning notification that hands its ID, when code, message and optional object straight to
 * ASystemNotification, which records the current time as the first occurrence.
 */
package se.obmevo.corbit.common.notification;

/**
 * Class containing warnings.
 */
public class FTWarning extends ASystemNotification {

    private static final long serialVersionUID = 1L;

    /**
     * String IDs for the pstrID argument; since isSame compares IDs with equals, two warnings
     * built from the same constant, when code, object and station VCID count as the same event.
     */
    public static final String WARNING_REGISTER_CUSTOM_IPTC = "registerCustomIPTC";
    public static final String WARNING_CONNECTION_FAILED = "connectionFailed";
    public static final String WARNING_EMAIL_FOLDER_READ =  "emailFolderRead";
    public static final String WARNING_HOTFOLDER_NOT_FOUND = "hotfolderNotFound";
    public static final String WARNING_UNKNOWN_ACTION_ERROR = "unknownActionError";
    public static final String WARNING_PLUGIN_ALREADY_LOADED = "pluginAlreadyLoaded";
    public static final String WARNING_SHORT_SCAN_INTERVAL = "shortScanInterval";
    public static final String WARNING_FILE_NOT_FOUND = "fileNotFound";
    public static final String WARNING_DATABASE_DRIVER_NOT_LOADED = "databaseDriverNotLoaded";
    public static final String WARNING_COULD_NOT_DELETE_FILE = "couldNotDeleteFile";

    /**
     * Class constructor
     */
    public FTWarning(String pstrID, int piWhen, String pstrMessage, Object pobj) {
        super(pstrID, piWhen, pstrMessage, pobj);
    }
}
