/*
 * Generic Hashtable subclass with no added members; synchronized, null keys and values rejected.
 */
package se.obmevo.corbit.common.map;

import java.util.Hashtable;

public class FilterSetupMap<K, V> extends Hashtable<K, V> {
    private static final long serialVersionUID = 1L;
}
