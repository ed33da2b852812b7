package se.obmevo;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.core.LUtil;

/**
 * Model that provides property change notification.
 */
public abstract class ALModel2<E> implements Serializable {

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
    private Map<String, E> mmapProperty;

    /**
     * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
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
     * This method will create a shallow copy of this object.
     *
     * @return A new instance of the same class holding the same property values.
     */
    @SuppressWarnings("unchecked")
    public ALModel2<E> copy() throws InstantiationException, IllegalAccessException {
        ALModel2<E> copy;

        // newInstance needs a public no-argument constructor on the subclass; otherwise the
        // declared exceptions are thrown.
        copy = (ALModel2<E>) this.getClass().newInstance();
        Iterator<String> iter;
        String strKey;
        E objValue;

        iter = getProperties().keySet().iterator();
        strKey = null;
        objValue = null;
        while (iter != null && iter.hasNext()) {
            strKey = iter.next();
            objValue = getProperties().get(strKey);
            // Values are shared, not cloned, and go through setProperty, so listeners on the new
            // copy, none at this point, would be notified.
            copy.setProperty(strKey, objValue);
        }
        iter = null;
        strKey = null;
        objValue = null;
        return copy;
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
    protected void firePropertyChange(String strPropertyName, E objOld, E objNew) {
        // Equal non-null values are dropped here; a null to null change still reaches
        // PropertyChangeSupport, which also ignores it.
        if (objOld != null && objNew != null) {
            if (objOld.equals(objNew)) {
                return;
            }
        }
        getChangeSupport().firePropertyChange(strPropertyName, objOld, objNew);
    }

    /**
     * Get access to the change support.
     *
     * @return The change support of this object instance.
     */
    private PropertyChangeSupport getChangeSupport() {
        if (mChangeSupport == null) {
            mChangeSupport = new PropertyChangeSupport(this);
        }
        return mChangeSupport;
    }

    /**
     * Provides access to the properties of this instance.
     *
     * @return Map containing the properties of this instance.
     */
    public Map<String, E> getProperties() {
        if (mmapProperty == null) {
            mmapProperty = new HashMap<>();
        }
        return mmapProperty;
    }

    /**
     * @return The property saved on the object, identified by its key.
     *         The default value is returned if the key is not in the map.
     *
     * @param strKey The key to search for in the map.
     */
    public <F> F getProperty(String strKey, F objDefault) {
        return (hasProperty(strKey) ? (F) getProperties().get(strKey) : objDefault);
    }

    /**
     * Provide access to the property change listeners.
     *
     * @return The list of all property change listeners.
     */
    protected PropertyChangeListener[] getPropertyChangeListeners() {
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
     * @return true if the key is in the property map.
     *
     * @param strKey The key to search for in the map.
     */
    public boolean hasProperty(String strKey) {
        return (getProperties().containsKey(strKey));
    }

    /**
     * A generic static creation method that will create a model object from the XML node.
     *
     * @return The model subclass instance.
     *
     * @param cls The class to create.
     *
     * @param elServer The DOM element containing the server data.
     *
     * @throws NumberFormatException If the number format is not valid in the XML.
     *
     * @throws XPathExpressionException If the XPath operation fails.
     *
     * @throws IllegalArgumentException If the data isn't acceptable.
     *
     * @throws InstantiationException If the instantiation fails.
     *
     * @throws IllegalAccessException If access is denied.
     */
    public static <F> ALModel2<F> parse(Class<? extends ALModel2<F>> cls, Element elServer) throws NumberFormatException, XPathExpressionException, IllegalArgumentException,
            InstantiationException, IllegalAccessException {
        ALModel2<F> instance;

        NodeList lst;
        Map<String, String> mapValue;
        String strKey;
        String strValue;
        int i;
        int iM;

        instance = null;
        lst = null;
        mapValue = new HashMap<>();
        strKey = null;
        strValue = null;
        // Only the direct child elements of elServer are read; each child's local name becomes a
        // key and its text content the value.
        lst = (NodeList) LUtil.getXPathResult(elServer, "./*", null, XPathConstants.NODESET);
        i = 0;
        iM = (lst == null ? 0 : lst.getLength());
        for (i = 0; i < iM; i++) {
            // getLocalName is null for nodes built without namespace support, so such children are
            // skipped by the check below.
            strKey = ((Element) lst.item(i)).getLocalName();
            strValue = (String) LUtil.getXPathResult((Element) lst.item(i), ".", null, XPathConstants.STRING);
            if (strKey != null) {
                // A repeated child name keeps only the last value.
                mapValue.put(strKey, strValue);
            }
        }
        // The subclass is created after all values are collected, and parseImpl gets the whole map
        // in one call.
        instance = (ALModel2<F>) cls.newInstance();
        instance.parseImpl(mapValue);

        lst = null;
        mapValue = null;
        strKey = null;
        strValue = null;

        return instance;
    }

    /**
     * This method will initialize this instance with the supplied values.
     * Call this for parsing XML Strings.
     *
     * @param mapValue The value map that contains the property values of
     *            this model instance.
     */
    protected abstract void parseImpl(Map<String, String> mapValue);

    /**
     * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (listener == null) {
            return;
        }
        getChangeSupport().removePropertyChangeListener(listener);
    }

    /**
     * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(String,
     *      java.beans.PropertyChangeListener)
     */
    public synchronized void removePropertyChangeListener(String strPropertyName, PropertyChangeListener listener) {
        if (listener == null) {
            return;
        }
        getChangeSupport().removePropertyChangeListener(strPropertyName, listener);
    }

    /**
     * Sets a property and fires the change on the calling thread.
     * A null value removes the property.
     */
    public void setProperty(String strKey, E objValue) {
        E objOld;

        objOld = getProperty(strKey, null);
        if (objValue == null) {
            getProperties().remove(strKey);
        } else {
            getProperties().put(strKey, objValue);
        }
        firePropertyChange(strKey, objOld, objValue);
        objOld = null;
    }

    /**
     * Sets a property and fires the change on a separate thread.
     * A null value removes the property.
     */
    public void setPropertyAsync(String strKey, E objValue) {
        E objOld;

        objOld = getProperty(strKey, null);
        if (objValue == null) {
            getProperties().remove(strKey);
        } else {
            getProperties().put(strKey, objValue);
        }
        // The map is updated right away on the caller's thread, but the event arrives later on a
        // new thread, so listeners may run after further changes and out of order.
        new FireThread(strKey, objOld, objValue).start();
    }

    public String toXML() {
        Map<String, E> mapProp;
        String strKey;
        String strObjectName;
        StringBuffer str;
        E objValueTmp;

        mapProp = getProperties();
        strObjectName = this.getClass().getName();
        str = new StringBuffer();
        strKey = null;
        objValueTmp = null;
        str.append("<").append(strObjectName).append(">");
        // Keys and the class name are written unescaped as tag names, and values are wrapped in
        // CDATA; a value holding "]]>" would end the section early.
        for (String tmpKey : mapProp.keySet()) {
            strKey = tmpKey;
            objValueTmp = mapProp.get(strKey);
            str.append("\n\t<").append(strKey).append("><![CDATA[").append(objValueTmp == null ? "" : objValueTmp.toString()).append("]]></").append(strKey).append(">");
        }
        str.append("\n</").append(strObjectName).append(">");
        mapProp = null;
        strObjectName = null;
        strKey = null;
        objValueTmp = null;

        return str.toString();
    }

    /**
     * This is a thread class to send property changes asynchronously.
     */
    public class FireThread extends Thread {
        /**
         * Inner class, so each thread keeps a reference to its model and fires through that
         * model's change support.
         */
        private String mstrProperty;
        private E mobjOld;
        private E mobjNew;

        public FireThread(String strProperty, E objOld, E objNew) {
            super("Fire property change");
            mstrProperty = strProperty;
            mobjOld = objOld;
            mobjNew = objNew;
        }

        @Override
        public void run() {
            firePropertyChange(mstrProperty, mobjOld, mobjNew);
        }
    }
}
