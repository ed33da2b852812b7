package se.obmevo.corbit.common.map;

import java.util.Hashtable;

/*
 * Application map for plugin IDs by external tool IDs
 */
public class ExternalToolIDPluginMap<K, V> extends Hashtable<K, V> {
	/**
	 * Inherits Hashtable rules: synchronized access, with no null keys or values.
	 */
	private static final long serialVersionUID = 1L;
}
