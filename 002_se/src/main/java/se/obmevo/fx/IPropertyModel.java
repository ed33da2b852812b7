package se.obmevo.fx;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.logging.Level;

import javafx.beans.property.StringProperty;
import javafx.collections.ObservableMap;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;

/**
 * <code>IPropertyModel</code> is an object model with properties.
 * 
 * 
 */
public interface IPropertyModel extends Serializable
{
	/**
	 * Add a listener for any property value change. 
	 * @param listener listener that will receive the event
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Add a listener for listening to property change event for the given property name
	 * @param strPropertyName name of the property to listen to
	 * @param listener listener that will receive the event
	 */
	public void addPropertyChangeListener(String strPropertyName, PropertyChangeListener listener);

	/**
	 * Verify all model element for errors and invalidity. 
	 */
	public void checkModelProperties();

	/**
	 * @return set of model properties for the current model in map-like observable object containing property with key written as name
	 */
	public ObservableMap<String, StringProperty> getModelProperties();

	/**
	 * Return a value of a property. All property name is unique.
	 * @param strPropertyName name of the property
	 * @param strDefaultValue value of property if the property has not been set
	 * @return the value of the given property name for the current model. If the value has not been set, the procedure will return the default value instead.
	 */
	public String getModelProperty(String strPropertyName, String strDefaultValue);

	/**
	 * @return the name of the model
	 */
	public String getName();

	/**
	 * Log a message for this model
	 * @param level log level as defined in {@link Level}
	 * @param objParam parameters to the message
	 */
	public void log(Level level, Object... objParam);

	/**
	 * Log the current model property to the command detail
	 */
	public void logProperties();

	/**
	 * Set the XML for this component
	 * @param xmlModel XML model to associate with this model component
	 */
	public void setXML(Element xmlModel);

	/**
	 * Set model properties to this model.
	 * @param mapXML map containing the property and their values to set
	 * @param fClearExistingProperty true to clear any existing model properties before adding new
	 */
	public void setModelProperties(Map<String, String> mapXML, boolean fClearExistingProperty);
	
	/**
	 * Set a value for a model property. If a property with the given name already exist, the procedure will update the property with the new
	 * value. Otherwise a new property with the given name will be created. The updating tag of the property will be updated to system date
	 * @param sName system name of the property
	 * @param sValue value of the property
	 */
	public void setModelProperty(String sName, String sValue);

	/**
	 * Set an XML value for a model property. If a property with the given name already exist, the procedure will update the property with the new
	 * value. Otherwise a new property with the given name will be created. The updating tag of the property will be updated to system date
	 * @param sName system name of the property
	 * @param value XML value of the property to set
	 * @throws TransformerException  If there is an unrecoverable error during transformation.
	 */
	public void setModelProperty(String sName, Element value) throws TransformerException;

	/**
	 * Remove a property. 
	 * @param sName name of the property to remove
	 */
	public void removeModelProperty(String sName);

	/**
	 * @param listener listener to remove
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * @param strPropertyName name of the property to remove the listener
	 * @param listener listener to remove
	 */
	public void removePropertyChangeListener(String strPropertyName, PropertyChangeListener listener);

	/**
	 * Set the name of this model
	 * @param strName name of the model
	 */
	public void setName(String strName);

	/**
	 * Convert XML to HTML string
	 */
	public String toHTMLString();

	/**
	 * @return an XML element representing the model
	 * @throws IOException if error occur when reading xml model
	 */
	public Element toXML() throws IOException;

}
