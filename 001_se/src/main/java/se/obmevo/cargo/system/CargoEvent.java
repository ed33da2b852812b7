package se.obmevo.cargo.system;

import java.io.Serializable;
import java.util.Date;

import se.obmevo.core.SystemData;

/**
 * A logged event.
 *
 */
public class CargoEvent extends SystemData implements Serializable
{
  /**
   * Subclasses declare their own serialVersionUID. Changing this one breaks reading older
   * serialized events.
   */
  static final long serialVersionUID   = 1L;
  
  /**
   * Internal id for the event.
   */
  private int       miEventID;
  /**
   * The time when the event occurred.
   */
  private Date mdate;
  /**
   * Message attached to the event. Can be empty.
   */
  private String   mstrMessage;
  /**
   * User ID for the user attached to the event. Can be -1.
   */
  private int       miUserID;
  /**
   * User name of the user attached to the event.
   */
  private String   mstrUserName;
  /**
   * Data id associated with the event.
   */
  private int       miDataID;
  
  /**
   * Constructor
   * @param iID
   * @param iDataID
   */
  public CargoEvent(
      int iID, 
      int iDataID, 
      int iEventID, 
      Date date, 
      int iUser,
      String strMessage,
      String strUserName)
  {
    // Event fields are plain members rather than data properties, so they are not stored through
    // setDataProperty.
    super(iID);
    setEventDataID(iDataID);
    setEventID(iEventID);
    setEventTime(date);
    setEventUser(iUser, strUserName);
    setEventMessage(strMessage);
  }
  
  /**
   * Getter for the data ID.
   * @return
   */
  public int getEventDataID()
  {
    return miDataID;
  }
  
  /**
   * Getter for the event ID - see the static values of the subclasses.
   * @return
   */
  public int getEventID()
  {
    return miEventID;
  }
  
  /**
   * Getter for the message
   * @return
   */
  public String getEventMessage()
  {
    return mstrMessage;
  }
  
  /**
   * Getter for the event time.
   * @return
   */
  public Date getEventTime()
  {
    return mdate;
  }
  
  public int getEventUserID()
  {
    return miUserID;
  }
  
  public String getEventUserName()
  {
    return mstrUserName;
  }
  
  /**
   * Setter for the data ID.
   * @param i
   */
  public void setEventDataID(int i)
  {
    miDataID = i;
  }
  
  /**
   * Setter for the event ID.
   * @param i
   */
  public void setEventID(int i)
  {
    miEventID = i;
  }
  
  /**
   * Setter for the message.
   * @param str
   */
  public void setEventMessage(String str)
  {
    mstrMessage = str;
  }
  
  /**
   * Setter for the event time.
   * @param date
   */
  public void setEventTime(Date date)
  {
    mdate = date;
  }
  
  /**
   * Setter for the user ID and user name.
   * @param i
   * @param str
   */
  public void setEventUser(int i, String str)
  {
    // The user id and the user name are always set together, so they cannot be updated separately.
    miUserID = i;
    mstrUserName = str;
  }
}
