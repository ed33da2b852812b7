package se.obmevo.corbit.common.map;

import java.util.Hashtable;

/*
 * Application map for ActionType that needs to be performed when an error occurs
 */
public class ErrorActionMap<K, V> extends Hashtable<K, V> {
	/**
	 * Null keys and values are rejected by the Hashtable base, and every access is synchronized.
	 */
	private static final long serialVersionUID = 1L;
}
