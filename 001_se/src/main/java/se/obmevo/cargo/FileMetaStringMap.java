/*
 * A HashMap subclass that adds nothing beyond its serialVersionUID.
 */
package se.obmevo.cargo;

import java.util.HashMap;

public class FileMetaStringMap<K, V> extends HashMap<K, V>
	{
	private static final long serialVersionUID = 1L;
	}
