package se.obmevo.cargo;

import java.util.HashMap;

/**
 * Map to contain all properties of an action. Key is property label key, value
 * is value entered in
 * the string field for this property (this is not always used).
 * 
 * 
 */
@SuppressWarnings("all")
public class ActionPropertyMap<K, V>
extends HashMap<K, V> {

	/**
	 * Only a named HashMap type; keys are property label keys and values are the entered text.
	 */
	private static final long serialVersionUID = 1L;

}
