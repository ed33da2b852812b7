package se.obmevo.cargo.system;

import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

/**
 * This is the interface that every plugin has to implement.
 *
 */
public interface CargoPlugin
{
  /**
   * Adds the specified property change listener to the plug-in.
   * @param prop
   */
  public void addPropertyChangeListener(PropertyChangeListener prop);
  
  /**
   * Adds the specified property change listener for the named property to the plug-in.
   */
  public void addPropertyChangeListener(String strPropName, PropertyChangeListener prop);
  
  /**
   * Returns for example WebCenterPlugin for localization of name.
   * @return
   */
  public String getPluginNameKey();
  
  /**
   * Getter for the XML Data for the plugin.
   * @return
   */
  public String getXMLData();
  
  /**
   * Removes the specified property change listener from the plug-in.
   * @param prop
   */
  public void removePropertyChangeListener(PropertyChangeListener prop);
  
  /**
   * Removes the specified property change listener for the named property from the plug-in.
   * @param prop
   */
  public void removePropertyChangeListener(String strPropName, PropertyChangeListener prop);
  
  /**
   * Setter for the data, loading.
   * @param strXMLData
   */
  public void setXMLData(String strXMLData) throws IOException, XPathExpressionException, TransformerException;
}
