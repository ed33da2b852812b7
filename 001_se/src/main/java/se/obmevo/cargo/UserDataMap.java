/*
 * Plain HashMap subtype adding no members, only a distinct serializable type.
 */
package se.obmevo.cargo;

import java.util.HashMap;

public class UserDataMap<K,V> extends HashMap<K, V> {
	private static final long	serialVersionUID	= 1L;
}
