/*
 * Generic Hashtable subclass with no members of its own; synchronized, no nulls.
 */
package se.obmevo.corbit.common.map;

import java.util.Hashtable;

public class IPTCFieldTagMap<K, V> extends Hashtable<K, V> {
    private static final long serialVersionUID = 1L;
}
