/*
 * Holds a notification as two string properties, type and message, in the property store inherited
 * from SystemData.
 */
package se.obmevo.cargo.system;

import se.obmevo.core.SystemData;

public class NotificationModel extends SystemData {
    static final long serialVersionUID = 1L;

    public static final String PROP_TYPE = "type";
    public static final String PROP_MESSAGE = "message";

    public NotificationModel() {
        super();
    }

    public NotificationModel(int iID) {
        super(iID);
    }

    public String getMessage() {
        return getDataProperty(PROP_MESSAGE);
    }

    public String getType() {
        return getDataProperty(PROP_TYPE);
    }

    public void setMessage(String str) {
        setDataProperty(PROP_MESSAGE, str, false);
    }

    public void setType(String str) {
        setDataProperty(PROP_TYPE, str, false);
    }
}
