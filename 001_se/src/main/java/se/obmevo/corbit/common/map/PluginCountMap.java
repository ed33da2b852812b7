/*
 * Generic HashMap subclass adding nothing; unsynchronized, and null keys and values are allowed.
 */
package se.obmevo.corbit.common.map;

import java.util.HashMap;

public class PluginCountMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;

}
