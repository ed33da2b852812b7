package com.pelbera.database;

import java.util.Hashtable;

/** Convenience table used for table metadata. */
public class DatabaseTableMap<K, V> extends Hashtable<K, V> {

	/**
	 * Hashtable rejects null keys and values, which is why the metadata readers skip null values.
	 */
	private static final long serialVersionUID = 1L;

}
