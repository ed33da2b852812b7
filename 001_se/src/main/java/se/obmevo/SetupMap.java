/*
 * A HashMap under its own type name, adding only a serialization version.
 */
package se.obmevo;

import java.util.HashMap;

/**
 * SetupMap
 */
public class SetupMap<K, V> extends HashMap<K, V>
{
	private static final long serialVersionUID = 1L;
}
