package se.obmevo;

import java.util.HashMap;

/**
 * HashMap used to hold parameters.
 */
public class ParameterMap <K, V> extends HashMap <K, V>
{
	/**
	 * Adds no behaviour to HashMap; it only gives parameter maps their own named type.
	 */
	private static final long	serialVersionUID	= 1L;
}
