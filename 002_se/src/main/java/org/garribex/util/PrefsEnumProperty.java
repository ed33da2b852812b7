/*
 * Keeps an enum-valued JavaFX property in sync with java.util.prefs. init loads the stored value
 * through Utils.getPrefsEnum and writes each later change back through Utils.putPrefsEnum.
 */
package org.garribex.util;

import java.util.prefs.Preferences;

import javafx.beans.property.SimpleObjectProperty;

public class PrefsEnumProperty<T extends Enum<T>> extends SimpleObjectProperty<T> {
    public PrefsEnumProperty() {}

    public PrefsEnumProperty(Preferences prefs, String key, T def) {
        init(prefs, key, def);
    }

    public void init(Preferences prefs, String key, T def) {
        set(Utils.getPrefsEnum(prefs, key, def));
        // The listener is added after the initial set, so loading the stored value does not write
        // it back.
        addListener((observable, oldValue, newValue) -> {
            Utils.putPrefsEnum(prefs, key, get(), def);
        });
    }
}
