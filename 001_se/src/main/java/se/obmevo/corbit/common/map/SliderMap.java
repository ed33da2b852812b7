package se.obmevo.corbit.common.map;

import java.util.Hashtable;

/*
 * Application map for GUI sliders
 */
public class SliderMap<K, V> extends Hashtable<K, V> {
	/**
	 * Null keys and values throw NullPointerException, since this is a Hashtable.
	 */
	private static final long serialVersionUID = 1L;
}
