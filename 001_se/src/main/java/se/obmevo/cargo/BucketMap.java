package se.obmevo.cargo;

import java.util.HashMap;

/**
 * Used to be able to set extra params from a remake. Key is property label key,
 * value is
 * value of this param.
 * 
 * 
 */
@SuppressWarnings("all")
public class BucketMap<K, V>
extends HashMap<K, V> {
	/**
	 * Only a named HashMap type for extra params set from a remake.
	 */
	private static final long serialVersionUID = 1L;
}
