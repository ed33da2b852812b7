package se.obmevo.corbit.common.map;

import java.util.HashMap;

/**
 * Application map for plugin configuration
 */
public class PluginDataMap<K, V> extends HashMap<K, V> {
	/**
	 * HashMap base: accepts nulls, has no locking, and needs external synchronization if shared
	 * across threads.
	 */
	private static final long serialVersionUID = 1L;

}
