/*
 * Stand-in for the markdown editor's utility class (not served by any registry): reads and writes
 * an enum value in Java preferences, removing the key when the value is the default.
 */
package org.garribex.util;

import java.util.prefs.Preferences;

public class Utils
{
	public static <T extends Enum<T>> T getPrefsEnum(Preferences prefs, String key, T def)
	{
		String s = prefs.get(key, null);
		if (s == null)
			return def;
		try {
			return Enum.valueOf(def.getDeclaringClass(), s);
		} catch (IllegalArgumentException ex) {
			return def;
		}
	}

	public static <T extends Enum<T>> void putPrefsEnum(Preferences prefs, String key, T value, T def)
	{
		if (value != def)
			prefs.put(key, value.name());
		else
			prefs.remove(key);
	}
}
