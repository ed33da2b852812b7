/*
 * Generic Hashtable subclass adding no behaviour; synchronized access, null keys and values
 * rejected.
 */
package se.obmevo.corbit.common.map;

import java.util.Hashtable;

public class IPTCMap<K, V> extends Hashtable<K, V> {
	private static final long serialVersionUID = 1L;
}
