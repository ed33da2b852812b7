package se.obmevo.cargo;

import java.util.HashMap;

/**
 * Used for holding cache files in memory
 * Key is directory absolute path + slash + filename, value is the cache file as a byte array
 * 
 * 
 */
@SuppressWarnings("all")
public class CacheFileMap<K, V>
extends
HashMap<K, V> {

	/**
	 * Keys must be the directory's absolute path, a slash and the file name, so that lookups
	 * match.
	 */
	private static final long serialVersionUID = 1L;
}
