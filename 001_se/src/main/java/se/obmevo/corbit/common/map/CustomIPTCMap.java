package se.obmevo.corbit.common.map;

import java.util.Hashtable;

/*
 * Application map for custom IPTC fields
 */
public class CustomIPTCMap<K, V> extends Hashtable<K, V> {
	/**
	 * Being a Hashtable, this map throws NullPointerException on a null key or value.
	 */
	private static final long serialVersionUID = 1L;
}
