/*
 * HashMap subclass that adds no behavior, giving the map type its own name.
 */
package se.obmevo;

import java.util.HashMap;

public class FileMap<K, V> extends HashMap<K, V>
{
	private final static long serialVersionUID = 0x1L;
}
