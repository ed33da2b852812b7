/*
 * Abstract serializable notification holding an ID, a when code, a message, an optional object and
 * a list of occurrence times. The constructor records the current time as the first occurrence,
 * and repeats are appended through addTime, so the first entry is the creation time and the last
 * is the latest. isSame treats two notifications as the same event when ID, when code, object and
 * station VCID match, ignoring message and times.
 */
package se.obmevo.corbit.common.notification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Abstract class ASystemNotification   
 */
public abstract class ASystemNotification implements ISystemNotification {

    private static final long serialVersionUID = 1L;

    /**
     * ASystemNotification constants
     */
    
    public static final int AT_STARTUP = 1;
    public static final int AT_RUNTIME = 2;
    public static final int AT_SETUP = 3;

    private String mstrStationVCID;
    private List<Date> mvOccasion;
    private String mstrID;
    private int miWhen;
    private String mstrMessage;
    private Object mobj;

    /**
     * ASystemNotification constructor
     */
    public ASystemNotification(String pstrID, int piWhen, String pstrMessage, Object pobj) {
        // Recorded before the other fields are set, so index 0 of the occasion list is always the
        // construction time unless a caller edits the list returned by getOccasions.
        addTime(Calendar.getInstance().getTime());
        miWhen = piWhen;
        mstrID = pstrID;
        mstrMessage = pstrMessage;
        mobj = pobj;
    }

    public void addTime(Date ptime) {
        // Appends, so the list stays in call order; getLatestOccasion relies on the newest time
        // being last.
        getOccasions().add(ptime);
    }

    @Override
    public Date getCreationTime() {
        return getOccasions().get(0);
    }

    @Override
    public String getID() {
        return mstrID;
    }

    @Override
    public String getMessage() {
        return mstrMessage;
    }

    public Date getLatestOccasion() {
        // Reads the last element; throws IndexOutOfBoundsException only if callers have emptied
        // the list.
        return getOccasions().get((getOccasions().size() - 1));
    }

    /**
     * Retrieves the object associated with the notification.
     * 
     * @return The object associated with the notification (<code>null</code> if
     *         no object is associated with the notification).
     */
    public Object getObject() {
        return mobj;
    }

    public List<Date> getOccasions() {
        // Created lazily so addTime works when called from the constructor.
        if (mvOccasion == null) {
            mvOccasion = new ArrayList<Date>();
        }
        return mvOccasion;
    }

    public String getStationVCID() {
        return mstrStationVCID;
    }

    public int getWhen() {
        return miWhen;
    }

    public boolean isSame(ASystemNotification pNotification) {
        // Throws NullPointerException if this ID is null or the argument is null; the object and
        // station VCID comparisons are null-safe, with two nulls counting as equal.
        if ((this.getID().equals(pNotification.getID()))
                && (this.getWhen() == pNotification.getWhen())
                && (this.getObject() == null ? pNotification.getObject() == null : this.getObject().equals(
                        pNotification.getObject()))
                && (this.getStationVCID() == null ? pNotification.getStationVCID() == null : this.getStationVCID().equals(
                        pNotification.getStationVCID()))) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Sets the same field read by getStationVCID, so it changes the result of isSame.
     */
    public void setWorkflowVCID(String pstrWorkflowVCID) {
        mstrStationVCID = pstrWorkflowVCID;
    }

}
