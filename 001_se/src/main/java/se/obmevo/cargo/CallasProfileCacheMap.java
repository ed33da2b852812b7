package se.obmevo.cargo;

import java.util.HashMap;

/**
 * Used for holding cached callas profiles in memory
 * 
 * 
 */
@SuppressWarnings("all")
public class CallasProfileCacheMap<K, V>
extends
HashMap<K, V> {

	/**
	 * Only a named HashMap type, used as an in-memory profile cache.
	 */
	private static final long serialVersionUID = 1L;
}
