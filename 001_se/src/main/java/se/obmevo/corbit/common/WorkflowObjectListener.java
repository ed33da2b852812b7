package se.obmevo.corbit.common;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Listener for status changes of a HandlingModel, with the previous status passed along.
 */
public interface WorkflowObjectListener extends EventListener, Serializable {
    /**
     * Event of status was changed
     *
     * @param obj {@link HandlingModel} that has changed.
     * @param strLastStatus Previous status of object.
     */
    void workflowObjectStatusChanged(HandlingModel obj, String strLastStatus);
}// WorkflowObjectListener
