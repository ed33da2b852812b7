package se.obmevo.corbit.common.map;

import java.util.Hashtable;

/*
 * Application map for source categories that may be loading
 */
public class WorkflowHandlingMap<K, V> extends Hashtable<K, V> {
	/**
	 * Synchronized Hashtable that rejects null keys and values.
	 */
	private static final long serialVersionUID = 1L;
}
