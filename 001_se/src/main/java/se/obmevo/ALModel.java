package se.obmevo;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import se.obmevo.core.LUtil;

/**
 * Model that provides property change notification.
 */
public abstract class ALModel implements Serializable {

    /**
     * Serial version UID of this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Property change support of this model instance
     * to broadcast properties.
     */
    private transient PropertyChangeSupport mChangeSupport;

    /**
     * Map containing the properties of this instance.
     */
    private Map<String, Object> mmapProperty;

    /**
     * Map containing the temporary, non-serialized properties of this instance.
     */
    private transient Map<String, Object> mmapTempProperty;

    /**
     * This is the log string of this instance.
     */
    private transient String mstrLog;

    /**
     * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // A null listener is ignored rather than passed on, so callers may pass an unset listener
        // without a check.
        if (listener == null) {
            return;
        }
        getChangeSupport().addPropertyChangeListener(listener);
    }

    /**
     * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(String,
     *      java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener(String strPropertyName, PropertyChangeListener listener) {
        if (listener == null) {
            return;
        }
        getChangeSupport().addPropertyChangeListener(strPropertyName, listener);
    }

    /**
     * Fires a property change to all listeners.
     *
     * @param strPropertyName The property name to fire.
     *
     * @param objOld The old object value.
     *
     * @param objNew The new object value.
     */
    protected void firePropertyChange(String strPropertyName, Object objOld, Object objNew) {
        // getChangeSupport creates the support on first use, so this test never fails and an event
        // is always fired, even with no listeners.
        if (getChangeSupport() != null) {
            getChangeSupport().firePropertyChange(strPropertyName, objOld, objNew);
        }
    }

    /**
     * Get access to the change support.
     *
     * @return The change support of this object instance.
     */
    private PropertyChangeSupport getChangeSupport() {
        // The field is transient and comes back null after deserialization, so it is rebuilt
        // lazily here instead of in a constructor.
        if (mChangeSupport == null) {
            mChangeSupport = new PropertyChangeSupport(this);
        }
        return mChangeSupport;
    }

    /**
     * Provides access to the log string.
     *
     * @return The log string of this instance.
     */
    protected String getLogString() {
        // The text is cached until setProperty or setProperties clears it; changes made straight
        // through getProperties() do not clear it, so toString can show stale values.
        if (mstrLog == null) {
            mstrLog = "Model of class " + getClass().getName();
            // Temporary properties are left out of the log text; only the serialized map is
            // listed.
            for (String strKey : getProperties().keySet()) {
                mstrLog += "\n\t" + strKey + ":\t" + getProperties().get(strKey);
            }
            mstrLog += "\n --- end of model of class " + getClass().getName();
        }
        return mstrLog;
    }

    /**
     * Provides access to the properties of this instance.
     *
     * @return Map containing the properties of this instance.
     */
    public Map<String, Object> getProperties() {
        // Created lazily so that an instance deserialized with a null map still works.
        if (mmapProperty == null) {
            mmapProperty = new HashMap<>();
        }
        return mmapProperty;
    }

    /**
     * @return The property saved on the object, identified by its key.
     *         The temporary properties are searched if the key is not a property.
     *         The default value is returned if the key is in neither map.
     *
     * @param strKey The key to search for in the map.
     */
    public <E> E getProperty(String strKey, E objDefault) {
        // The persistent map wins over the temporary one; a key present in the persistent map with
        // a null value returns null, not the default.
        return (hasProperty(strKey) ? (E) getProperties().get(strKey) : (hasTempProperty(strKey) ? (E) getTempProperties().get(strKey) : objDefault));
    }

    /**
     * Provide access to the property change listeners.
     *
     * @return The list of all property change listeners.
     */
    protected PropertyChangeListener[] getPropertyChangeListeners() {
        // Reads the field directly so that asking for listeners does not create a change support
        // as a side effect.
        if (mChangeSupport == null) {
            return new PropertyChangeListener[0];
        }
        return mChangeSupport.getPropertyChangeListeners();
    }

    /**
     * Provide access to the property change listeners.
     *
     * @param strPropertyName The property name to get the property change listeners for.
     *
     * @return The list of property change listeners for a specific property.
     */
    protected PropertyChangeListener[] getPropertyChangeListeners(String strPropertyName) {
        return getChangeSupport().getPropertyChangeListeners(strPropertyName);
    }

    /**
     * Provides a copy of the string properties of this instance.
     *
     * @return Map containing the string properties of this instance.
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getStringProperties() {
        Map<String, String> map;

        Iterator<String> iter;
        String strKey;
        Object objValue;

        map = new HashMap<>();
        iter = getProperties().keySet().iterator();
        strKey = null;
        objValue = null;
        while (iter.hasNext()) {
            strKey = iter.next();
            // getProperty can fall through to the temporary map, but the keys come from the
            // persistent map, so only persistent values end up here.
            objValue = getProperty(strKey, null);
            if ((objValue != null) && (objValue instanceof String)) {
                map.put(strKey, (String) objValue);
            }
        }

        iter = null;
        strKey = null;
        objValue = null;

        return map;
    }

    /**
     * Provides access to the temporary properties of this instance.
     *
     * @return Map containing the temporary properties of this instance.
     */
    public Map<String, Object> getTempProperties() {
        // This map is transient, so it is empty again after deserialization and is rebuilt here on
        // demand.
        if (mmapTempProperty == null) {
            mmapTempProperty = new HashMap<>();
        }
        return mmapTempProperty;
    }

    /**
     * @return The temporary property saved on the object, identified by its key.
     *         The default value is returned if the key is not in the map.
     *
     * @param strKey The key to search for in the map.
     */
    public <E> E getTempProperty(String strKey, E objDefault) {
        return (hasTempProperty(strKey) ? (E) getTempProperties().get(strKey) : objDefault);
    }

    /**
     * @return true if the key is in the property map.
     *
     * @param strKey The key to search for in the map.
     */
    public boolean hasProperty(String strKey) {
        return (getProperties().containsKey(strKey));
    }

    /**
     * @return true if the key is in the temporary property map.
     *
     * @param strKey The key to search for in the map.
     */
    public boolean hasTempProperty(String strKey) {
        return (getTempProperties().containsKey(strKey));
    }

    /**
     * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (listener == null) {
            return;
        }
        getChangeSupport().removePropertyChangeListener(listener);
    }

    /**
     * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(String,
     *      java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener(String strPropertyName, PropertyChangeListener listener) {
        if (listener == null) {
            return;
        }
        getChangeSupport().removePropertyChangeListener(strPropertyName, listener);
    }

    /**
     * Sets the properties of this instance.
     *
     * @param mapProp The map to copy into the property map of this instance.
     */
    public void setProperties(Map<String, Object> mapProp) {
        // The third argument to copyMap is passed as true; no change event is fired for the copied
        // entries, only the cached log text is dropped.
        LUtil.copyMap(mapProp, getProperties(), true);
        mstrLog = null;
    }

    /**
     * @return true if changed. False otherwise.
     */
    public boolean setProperty(String strKey, Object objValue) {
        return setProperty(strKey, objValue, false);
    }

    /**
     * @return true if changed. False otherwise.
     */
    public boolean setProperty(String strKey, Object objValue, boolean fForceChange) {
        Object objOld;

        objOld = getProperties().get(strKey);
        // Without forcing, null to null or an equal value is a no-op and returns false, so no
        // event is fired.
        if (!fForceChange && ((objOld == null && objValue == null) || (objOld != null && objOld.equals(objValue)))) {
            return false;
        }
        mstrLog = null;
        if (objValue == null) {
            // A null value removes the key, so hasProperty turns false and getProperty falls back
            // to temp properties or the default.
            getProperties().remove(strKey);
        } else {
            getProperties().put(strKey, objValue);
        }
        // When forced, the old value sent is chosen to differ from the new one (empty string
        // against null, null against a value), because PropertyChangeSupport drops events whose
        // old and new values are equal and non-null.
        firePropertyChange(strKey, (fForceChange ? (objValue == null ? "" : null) : objOld), objValue);
        objOld = null;
        return true;
    }

    /**
     * @see #getTempProperty(String, Object)
     */
    public void setTempProperty(String strKey, Object objValue) {
        Object objOld;

        // The old value comes from getTempProperty, so the event carries the previous temporary
        // value even if a persistent property has the same key.
        objOld = getTempProperty(strKey, null);
        if (objValue == null) {
            getTempProperties().remove(strKey);
        } else {
            getTempProperties().put(strKey, objValue);
        }
        // No equality check here, so an unchanged value still reaches firePropertyChange;
        // PropertyChangeSupport itself skips equal non-null pairs.
        firePropertyChange(strKey, objOld, objValue);
        objOld = null;
    }

    @Override
    public String toString() {
        return getLogString();
    }
}
