package se.obmevo;

import java.util.HashMap;

/**
 * A plain hash map type used for broadcast values.
 */
public class BroadcastMap<T1, T2> extends HashMap<T1, T2> {

    /**
     * Adds no behaviour, only a distinct type for broadcast values.
     */
    private static final long serialVersionUID = 1L;

}
