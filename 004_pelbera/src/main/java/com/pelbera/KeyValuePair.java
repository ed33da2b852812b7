package com.pelbera;

/**
 * An unchanging key and value pair; either may be null.
 */
public class KeyValuePair<K, V>
{
	private K	mstrKey;
	private V	mstrValue;

	public KeyValuePair(K strKey, V strValue)
	{
		this.mstrKey = strKey;
		this.mstrValue = strValue;
	}

	public K getKey()
	{
		return this.mstrKey;
	}

	public V getValue()
	{
		return this.mstrValue;
	}
}
