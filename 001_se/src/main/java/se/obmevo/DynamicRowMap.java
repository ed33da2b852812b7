/*
 * A HashMap with no added members; it exists only as its own type.
 */
package se.obmevo;

import java.util.HashMap;

public class DynamicRowMap<K,V> extends HashMap<K,V>
{
	private static final long serialVersionUID = 1L;
	
	public DynamicRowMap()
	{
		super();
	}
}
