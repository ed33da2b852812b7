/*
 * Plain generic Hashtable subclass; each put of a null key or value throws NullPointerException.
 */
package se.obmevo.corbit.common.map;

import java.util.Hashtable;

public class IPTCFieldPrefixMap<K, V> extends Hashtable<K, V> {
    private static final long serialVersionUID = 1L;
}
