package se.obmevo;

import java.util.HashMap;

/**
 * A plain hash map type used for bucket values.
 */
public class BucketMap<K, V> extends HashMap<K, V> {

    /**
     * Serial version UID of this class.
     */
    private static final long serialVersionUID = 1L;

}
