package se.obmevo.cargo.system;

import java.io.Serializable;

import se.obmevo.core.SystemData;

/**
 * Filter for file or job restriction in a cargo search.
 */
public class CargoFilter extends SystemData implements Cloneable, Serializable
{
  /**
   * Changing this value makes previously serialized filters unreadable by this class.
   */
  static final long serialVersionUID     = 1L;
  
  /**
   * The restriction XML is stored with the flag true, while the internal type uses false.
   */
  public static final String PROP_RESTRICTION_XML = "restrictionXML";
  public static final String PROP_INTERNAL_TYPE   = "internalType";
  
  /**
   * Constructor
   */
  public CargoFilter()
  {
    
  }
  
  /**
   * Constructor
   * @param iID
   */
  public CargoFilter(int iID)
  {
    super(iID);
  }
  
  /**
   * Getter for the internal type.
   * @return
   */
  public String getInternalType()
  {
    return getDataProperty(PROP_INTERNAL_TYPE);
  }
  
  /**
   * Getter for the restriction XML.
   * @return
   */
  public String getRestrictionXML()
  {
    return getDataProperty(PROP_RESTRICTION_XML);
  }

  /**
   * Setter for the internal type.
   * @param strTpe
   */
  public void setInternalType(String strTpe)
  {
    setDataProperty(PROP_INTERNAL_TYPE, strTpe, false);
  }
  
  /**
   * Setter for the XML describing the restriction directly.
   * @param str
   */
  public void setRestrictionXML(String str)
  {
    setDataProperty(PROP_RESTRICTION_XML, str, true);
  }
}
