package se.obmevo.cargo.system;

import java.util.Date;

/**
 * A logged event.
 *
 */
public class CargoJobEvent extends CargoEvent
{
  /**
   * Code 3 is not defined in this class, so the job event ids are not contiguous.
   */
  static final long serialVersionUID       = 1L;
  /**
   * New job created.
   */
  public static final int JOB_EVENT_CREATED = 1;
  /**
   * Static type when a job database value is updated.
   */
  public static final int JOB_EVENT_UPDATED_UNIQUE_KEY = 2;
  /**
   * Static type value a job uses when using connect.
   */
  public static final int JOB_EVENT_CONNECT_PROOF = 4;
  /**
   * Static type value a job uses when using connect as it is decided that this job is Saved as Ready in the layout.
   */
  public static final int JOB_EVENT_CONNECT_SAVE_AS_READY = 5;
  /**
   * Static type value a job uses when the connect XML is updated.
   */
  public static final int JOB_EVENT_UPDATED_CONNECT = 6;

  /**
   * Constructor
   * @param iID
   * @param iDataID
   * @param iEventID
   * @param date
   * @param iUser
   * @param strMessage
   * @param strUserName 
   */
  public CargoJobEvent(int iID,
      int iDataID,
      int iEventID,
      Date date,
      int iUser,
      String strMessage,
      String strUserName)
  {
    // All event fields are handled by CargoEvent. This class only supplies the job event codes.
    super(iID, iDataID, iEventID, date, iUser, strMessage, strUserName);
  }
}
