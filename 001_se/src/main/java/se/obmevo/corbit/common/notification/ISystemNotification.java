package se.obmevo.corbit.common.notification;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable, so implementing classes are expected to keep serialVersionUID stable for stored or
 * transferred notifications.
 */
public interface ISystemNotification extends Serializable {

    /**
     * Retrieves the creation time when the first occurrence of the notification
     * took place.
     * 
     * @return The creation time when the first occurrence of the notification
     *         took place.
     */
    public abstract Date getCreationTime();

    /**
     * Retrieves the ID of the notification.
     * 
     * @return The ID of the notification.
     */
    public abstract String getID();

    /**
     * Retrieves the message of the notification.
     * 
     * @return The message of the notification.
     */
    public abstract String getMessage();

}
