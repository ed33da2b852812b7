package se.obmevo.corbit.common.map;

import java.util.Hashtable;

/*
 * Application map for external tool IDs by plugin IDs
 */
public class ExternalToolPluginIDMap<K, V> extends Hashtable<K, V> {
	/**
	 * Keeps Hashtable semantics, so each operation is synchronized and nulls are rejected.
	 */
	private static final long serialVersionUID = 1L;
}
