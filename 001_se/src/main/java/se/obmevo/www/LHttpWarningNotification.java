package se.obmevo.www;

///CLOVER:OFF
public class LHttpWarningNotification extends LHttpNotification {

    private static final long serialVersionUID = 1L;

    /**
     * @param strTitle
     *            The title of this notification
     * @param strMessage
     *            The message of this notification
     */
    public LHttpWarningNotification(String strTitle, String strMessage) {
        super(LHttpNotification.TYPE_WARNING, strTitle, strMessage);
    }
}
