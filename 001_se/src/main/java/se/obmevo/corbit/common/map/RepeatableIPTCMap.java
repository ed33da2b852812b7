package se.obmevo.corbit.common.map;

import java.util.Hashtable;

/*
 * A map used to determine which IPTC fields are repeatable
 */
public class RepeatableIPTCMap<K, V> extends Hashtable<K, V> {
	/**
	 * Hashtable rejects null, so a field cannot be marked with a null value.
	 */
	private static final long serialVersionUID = 1L;
}
