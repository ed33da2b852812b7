package com.pelbera;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.logging.Level;

import javafx.beans.property.LongProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableMap;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;

/**
 * A model that keeps its properties as observable strings. Silent mode holds back changes unless
 * they are forced. The model can be turned to and from XML, so XML is used to copy it.
 */
public interface IPropertyModel extends NotificationHolder, Serializable
{
	/**
	 * Add a <code>PropertyChangeListener</code> that will listen to all
	 * property changes.
	 * 
	 * @param listener
	 *            The <code>PropertyChangeListener</code> to be added.
	 */
	void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Add a <code>PropertyChangeListener</code> that will only listen to the
	 * given property.
	 * 
	 * @param property
	 *            The property key to listen to.
	 * @param listener
	 *            The <code>PropertyChangeListener</code> to be added.
	 */
	void addPropertyChangeListener(String property, PropertyChangeListener listener);

	/**
	 * Perform check on the model properties and set correct values if invalid
	 * values exist.
	 */
	void checkModelProperties();

	/**
	 * @return A copy of the model.
	 */
	IPropertyModel createCopy() throws InstantiationException, IllegalAccessException, IOException;

	/**
	 * @return The properties set of a setup model.
	 */
	ObservableMap<String, StringProperty> getModelProperties();

	/**
	 * @param strPropertyKey
	 *            The property key
	 * @param strDefaultValue
	 *            The default value for the property
	 * @return The property value
	 */
	String getModelProperty(String strPropertyKey, String strDefaultValue);

	/**
	 * @param property
	 *            The property key.
	 * @return The property value.
	 */
	StringProperty getModelRealProperty(String property);

	/**
	 * @return The name of the setup.
	 */
	String getName();

	/**
	 * @return The latest broadcast of a change done to the model
	 */
	LongProperty latestChangeTimeProperty();

	/**
	 * Append a new log line with log-level
	 * 
	 * @param level
	 *            Log level
	 * @param oLines
	 *            Command lines to log
	 */
	void log(Level level, Object... oLines);

	/**
	 * Log the properties of the model.
	 */
	void logProperties();

	/**
	 * @param modelProperties
	 *            The properties of the setup
	 * @param fForce
	 *            Whether to ignore properties of silent flag in forcing setting
	 *            the given properties.
	 */
	void setModelProperties(Map<String, String> modelProperties, boolean fForce, boolean fFireChange);

	/**
	 * @param property
	 *            The property key
	 * @param value
	 *            The property value
	 * @param fForceChange
	 *            <code>true</code> if set should succeed despite the model
	 *            silent flag.<br>
	 *            Note: Should only be used by threads which are not automatically stopped by setting the silent flag.
	 * @return Whether the property was set. <code>false</code> if:
	 *         <ul>
	 *         <li> The setup is set to be read only and does not allow editing.</li>
	 *         <li> The property key is not valid.</li>
	 *         <li> The property value is not valid.</li>
	 *         <li> The field is set to be silent.</li>
	 *         </ul>
	 */
	boolean setModelProperty(String property, String value, boolean fForceChange);

	/**
	 * Some properties may be not be stored into the <code>Map</code> storing the
	 * properties of the setup. These will be created again when loading the
	 * setup.
	 * 
	 * @param property
	 *            The property key
	 * @param value
	 *            The property value
	 * @param fForceChange
	 *            <code>true</code> if set should succeed despite the model
	 *            silent flag.<br>
	 *            Note: Should only be used by threads which are not automatically stopped by setting the silent flag.
	 * @return Whether the property was set. <code>false</code> if:
	 *         <ul>
	 *         <li> Invalid property key</li>
	 *         <li> Invalid property value</li>
	 *         </ul>
	 * @throws TransformerException
	 *             if the XML could not be converted to <code>String</code>
	 */
	boolean setModelProperty(String property, Element value, boolean fForceChange) throws TransformerException;

	/**
	 * Removes/Clears a property. To be used when property does not exist, so
	 * when it should be set on create/initialization (and not on load). In
	 * this case, setModelProperty would return <code>false</code> as the
	 * property is existing, hence when removing it (if existing), setting it
	 * will succeed and return <code>true</code>.<br>
	 * Note: <code>Null</code> cannot be set. Use
	 * {@link #setModelProperty(String, String, boolean)} to set an empty value.
	 * 
	 * @param strProperyKey
	 *            The property key
	 */
	void removeModelProperty(String strProperyKey);

	/**
	 * Remove a <code>PropertyChangeListener</code>.
	 * 
	 * @param listener
	 *            The <code>PropertyChangeListener</code> to be removed.
	 */
	void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Remove a <code>PropertyChangeListener</code> which was listening to a
	 * property.
	 * 
	 * @param property
	 *            The property key to listen to.
	 * @param listener
	 *            The <code>PropertyChangeListener</code> to be removed.
	 */
	void removePropertyChangeListener(String property, PropertyChangeListener listener);

	/**
	 * Using to set the name of the model from an external event listener.
	 * 
	 * @param strName
	 *            The new name.
	 */
	void setName(String strName);

	/**
	 * Since mechanisms of runtime executions may cause modifications, the model
	 * has a 'silent' field so when setting properties to true, the editing ends
	 * without fires of modification events to the listeners.
	 * 
	 * @param fSilent
	 *            Whether to mute all field changes.
	 */
	void setSilent(boolean fSilent);

	/**
	 * @param sbLog
	 *            Buffer to hold the latest log lines
	 */
	void setTempLog(StringBuffer sbLog);

	/**
	 * @param xml
	 *            The properties of the setup.
	 */
	void setXML(Element xml);

	/**
	 * @return The inner properties of the setup as HTML.
	 */
	String toHTMLString();

	/**
	 * @return The model as XML.
	 */
	Element toXML() throws IOException;
}
