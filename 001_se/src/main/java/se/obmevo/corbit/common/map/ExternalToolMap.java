package se.obmevo.corbit.common.map;

import java.util.Hashtable;

/*
 * Application map for loaded external tools
 */
public class ExternalToolMap<K, V> extends Hashtable<K, V> {
	/**
	 * Null keys or values throw NullPointerException, as in any Hashtable.
	 */
	private static final long serialVersionUID = 1L;
}
