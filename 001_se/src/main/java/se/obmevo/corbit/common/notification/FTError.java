/*
 * Error notification whose constructor passes all four arguments unchanged to ASystemNotification,
 * which stamps the creation time.
 */
package se.obmevo.corbit.common.notification;

/**
 * Class containing system errors.
 */
public class FTError extends ASystemNotification {

    private static final long serialVersionUID = 1L;

    /**
     * String IDs for the pstrID argument; isSame compares IDs with equals, so errors match only
     * when these strings are equal.
     */
    public static final String ERROR_APPLICATION_ERROR = "applicationError";
    public static final String ERROR_LOADING_PLUGIN =  "pluginLoadingError";
    public static final String ERROR_MAX_SUSPENSION_REACHED = "maxSuspensionReached";
    public static final String ERROR_CLASSLOAD_CONFIGURATION = "classLoadConfiguration";
    public static final String ERROR_PLUGIN_API_VERSION = "pluginAPIVersion";
    public static final String ERROR_SAVING_SERVER_CONFIG = "savingServerConfig";
    public static final String ERROR_SAVING_CORE_PREFERENCES = "savingCorePreferences";


    /**
     * Class constructor
     */
    public FTError(String pstrID, int piWhen, String pstrMessage, Object pobj) {
        super(pstrID, piWhen, pstrMessage, pobj);
    }
}
