package se.obmevo.cargo;

import java.util.HashMap;

/**
 * A hash table holding database call-in data.
 * */
public class DatabaseCallInMap<K, V> extends HashMap<K, V> {
	
	/**
	 * Serialization id required because HashMap is Serializable.
	 */
	private static final long serialVersionUID = 1L;
}
