/*
 * HashMap subclass that adds nothing but a fixed serial version ID.
 */
package se.obmevo.cargo;

import java.util.HashMap;

public class LocaleMap<K, V> extends HashMap<K, V>
{
	private static final long serialVersionUID = 1L;
}
