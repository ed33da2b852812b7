/*
 * Holds a key and a value, both set once in the constructor, with no setters.
 */
package com.pelbera;

public class KeyValuePair<K, V>
{
	private K	mobjKey;
	private V	mobjValue;

	public KeyValuePair(K objKey, V objValue)
	{
		this.mobjKey = objKey;
		this.mobjValue = objValue;
	}

	public K getKey()
	{
		return this.mobjKey;
	}

	public V getValue()
	{
		return this.mobjValue;
	}
}
