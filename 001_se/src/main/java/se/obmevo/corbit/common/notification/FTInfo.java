/*
 * Informational notification whose constructor always passes a null object, so isSame on two
 * FTInfo instances compares only ID, when code and station VCID.
 */
package se.obmevo.corbit.common.notification;

/**
 * Class containing information messages.
 */
public class FTInfo extends ASystemNotification {

    private static final long serialVersionUID = 1L;

    public static final String INFO_NEW_VERSION_AVAILABLE = "newVersionAvailable";

    /**
     * Class constructor
     */
    public FTInfo(String pstrID, int piWhen, String pstrMessage) {
        super(pstrID, piWhen, pstrMessage, null);
    }
}
