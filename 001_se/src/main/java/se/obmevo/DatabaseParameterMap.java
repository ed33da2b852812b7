/*
 * A HashMap that adds no behavior beyond having its own type.
 */
package se.obmevo;

import java.util.HashMap;

public class DatabaseParameterMap<K,V> extends HashMap<K,V>
{
	private static final long serialVersionUID = 1L;
	
	public DatabaseParameterMap()
	{
		super();
	}
}
