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
 * Defines a model based on properties
 */
public interface IPropertyModel extends NotificationHolder, Serializable {

	/*******************************************************************
	 * EVENTS
	 ******************************************************************/
	public void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Listener notified only for changes to the named property.
	 */
	public void addPropertyChangeListener(String strPropertyName,
			PropertyChangeListener listener);

	/*******************************************************************
	 * METHODS
	 ******************************************************************/

	/**
	 * check user-defined properties & re-set those of the model
	 */
	void checkModelProperties();

	/**
	 * 
	 * @return the user-defined properties
	 */
	ObservableMap<String, StringProperty> getModelProperties();

	/**
	 * 
	 * @param strName
	 * @param strDefault
	 * @return the value of the given property, or the default
	 */
	String getModelProperty(String strName, String strDefault);

	/**
	 * 
	 * @return a string property linked to the given model property name
	 */
	StringProperty getModelRealProperty(String strName);

	/**
	 * 
	 * @return the name of the model
	 */
	String getName();

	/**
	 * 
	 * @return property listening the time of the latest modification event of
	 *         the model
	 */
	LongProperty latestChangeTimeProperty();

	/**
	 * Message parts are passed as varargs to be joined by the implementation.
	 */
	void log(Level level, Object... strMsg);

	void logProperties();

	/**
	 * called when merging personal settings to store
	 * 
	 * @param mapToMerge
	 * @param bResetDefault
	 *            if true define the given settings as default in this model
	 */
	void setModelProperties(Map<String, String> mapToMerge,
			boolean bResetDefault);

	/**
	 * Passing null removes the property, as setVersion relies on.
	 */
	void setModelProperty(String strName, String strValue);

	/**
	 * set a model property from an XML element
	 * 
	 * @param strName
	 *            the name of the property
	 * @param xElement
	 *            the XML element containing the property data
	 * @throws TransformerException
	 */
	void setModelProperty(String strName, Element xElement)
			throws TransformerException;

	/**
	 * After removal, getModelProperty returns the caller's default.
	 */
	void removeModelProperty(String strName);

	public void removePropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(String strPropertyName,
			PropertyChangeListener listener);

	void setName(String strName);

	/**
	 * 
	 * @param b
	 *            set quiet when setXML called, true during creation of models
	 */
	void setSilent(boolean b);

	/**
	 * Buffer to which log output is also appended while set.
	 */
	public void setTempLog(StringBuffer buf);

	/**
	 * builds the properties of the model from the given XML element
	 * 
	 * @param xRoot
	 */
	void setXML(Element xRoot);

	/**
	 * 
	 * @return the model in HTML, and not in plain text as its default text
	 *         toString functionality
	 */
	String toHTMLString();

	/**
	 * 
	 * @return the XML element node containing the model
	 * @throws IOException
	 */
	Element toXML() throws IOException;

}
