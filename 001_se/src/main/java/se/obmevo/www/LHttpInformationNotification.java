package se.obmevo.www;

///CLOVER:OFF
public class LHttpInformationNotification extends LHttpNotification {

    private static final long serialVersionUID = 1L;

    /**
     * @param strTitle
     *            The title of this notification
     * @param strMessage
     *            The message of this notification
     */
    public LHttpInformationNotification(String strTitle, String strMessage) {
        super(LHttpNotification.TYPE_INFO, strTitle, strMessage);
    }
}
