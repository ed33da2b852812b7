package se.obmevo.corbit.common.map;

import java.util.HashMap;

/**
 * Application map for source categories that have been handled
 */
public class SourceHandledMap<K, V> extends HashMap<K, V> {

	/**
	 * A HashMap: nulls are allowed and access is not synchronized.
	 */
	private static final long serialVersionUID = 1L;

}
