package se.obmevo.core;

import java.util.EventListener;

/**
 * Listener on changes to {@code SystemData}.
 *
 */

public interface SystemDataListener extends EventListener {

    /**
     * Called when a property is removed.
     *
     * @param data source of the data instance.
     * @param strKey key that was removed.
     */

    void propertyRemoved(SystemData data, String strKey);
}
