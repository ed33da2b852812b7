package se.obmevo.corbit.common.map;

import java.util.Hashtable;

/*
 * Application map for various streams
 */
public class StreamMap<K, V> extends Hashtable<K, V> {
	/**
	 * Hashtable base: synchronized, and null keys or values are rejected.
	 */
	private static final long serialVersionUID = 1L;
}
