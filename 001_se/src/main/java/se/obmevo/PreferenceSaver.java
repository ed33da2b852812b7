package se.obmevo;

import java.util.prefs.Preferences;

/**
 * Interface used by classes that needs to be able to save
 * their changed preference data before preferences are
 * saved.
 */
public interface PreferenceSaver
{
	/**
	 * Save contents in the given preference data object.
	 *
	 * @param prefs preference data object to save contents in
	 */
	public void savePreferences (Preferences prefs);
}
