package se.obmevo.cargo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A notification is useful when asynchronous calls are done and some action
 * needs to be reported to recipient receiving the action.
 */
public class CargoNotification extends Exception implements Serializable
{
  /**
   * The message goes to Exception, so getMessage() returns it, while the type and title are kept
   * separately.
   */
  public CargoNotification(String strType, String strTitle, String strMessage)
  {
    super(strMessage);
    setType(strType);
    setTitle(strTitle);
  } // CargoNotification

  public String getProperty(String strKey)
  {
    return mhsProperties.get(strKey);
  } // getProperty

  public Iterator<String> getProperties()
  {
    return mhsProperties.keySet().iterator();
  } // getProperties

  public String getTitle()
  {
    // An unset title reads as an empty string, never null.
    return (mstrTitle == null) ? "" : mstrTitle;
  } // getTitle

  public String getType()
  {
    return mstrNotificationType;
  } // getType

  public void setProperty(String strKey, String strValue)
  {
    // A null value removes the key, so getProperty never returns a stored null.
    if (strValue == null)
      mhsProperties.remove(strKey);
    else
      mhsProperties.put(strKey, strValue);
  } // setProperty

  public void setTitle(String str)
  {
    mstrTitle = str;
  } // setTitle

  public void setType(String strType)
  {
    mstrNotificationType = strType;
  } // setType

  private Map<String, String> mhsProperties = new HashMap<>();
  private String mstrNotificationType = "";
  private String mstrTitle;

  static final long serialVersionUID = 1L;

} // CargoNotification
