/*
 * Interface pairing an iterator of string keys with a description lookup per key.
 */
package se.obmevo.cargo;

import java.util.Iterator;

public interface DefaultLocale {
	public String getDescription(String strKey);
	public Iterator<String> getKeys();
}
