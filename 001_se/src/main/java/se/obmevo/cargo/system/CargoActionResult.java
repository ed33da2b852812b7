package se.obmevo.cargo.system;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import se.obmevo.cargo.CargoNotification;
import se.obmevo.cargo.CargoUtil;

/**
 * Container class to package the results of an action.
 * A CargoActionResult will contain a type describing the action and the type will
 * determine hints for the refreshing handled by the client.
 */
public class CargoActionResult implements Serializable
{
  // None do not fill or leave the value -1 if no action was done
  public static final int TYPE_NONE                  = 0;
  // file
  public static final int TYPE_UNZIP                 = 1;
  // input and response
  public static final int TYPE_TEXT_FILE             = 2;
  /**
   * Types from here on have no group comment of their own. The numbers are stored and read back as
   * plain ints, so existing values must not be renumbered.
   */
  public static final int TYPE_TEXT_FILE_FOR_JOB     = 3;
  public static final int TYPE_CHANGE_JOB_STATUS     = 4;
  public static final int TYPE_CHANGE_FILE_STATUS    = 5;
  public static final int TYPE_PREFLIGHT_CALLAS      = 6;
  public static final int TYPE_SEND_EMAIL            = 7;
  public static final int TYPE_JOB_SEARCH            = 8;
  public static final int TYPE_CREATE_JOB            = 9;
  public static final int TYPE_SAVE_JOB              = 10;
  public static final int TYPE_EDIT_JOB_PROPERTIES   = 11;
  public static final int TYPE_EDIT_FILE_PROPERTIES  = 12;
  public static final int TYPE_DELETE_FILE           = 13;
  public static final int TYPE_COPY_FILE             = 14;
  public static final int TYPE_MOVE_FILE             = 15;
  public static final int TYPE_DATABASE_CALL         = 16;
  public static final int TYPE_SUITETALK_CALL        = 17;
  public static final int TYPE_DELETE_JOB            = 18;
  public static final int TYPE_ZIP_FILES             = 19;
  public static final int TYPE_ADPOINT_CALL          = 20;
  public static final int TYPE_CIP_PITSTOP           = 21;
  public static final int TYPE_PUBLISH_WEBCONTENT    = 22;
  public static final int TYPE_UNPUBLISH_WEBCONTENT  = 23;
  public static final int TYPE_ADRESA_CALL           = 24;

  /**
   * Changing this value makes previously serialized instances unreadable by this class.
   */
  static final long serialVersionUID                 = 1L;
  
  /**
   * Stays -1 only if a caller passes -1 to the constructor, since the constructor always sets the
   * type.
   */
  private int miActionType                           = -1;
  /**
   * A list of notifications relevant for the action. Notifications are display
   * on the client and the type of the notifications are used to determine if
   * the action was successful or not.
   */
  private final List<CargoNotification> mvNotification     = new ArrayList<CargoNotification>();
  
  /**
   * Cargo job ID
   */
  private int miJobID;
  /**
   * Cargo File ID
   */
  private int miFileID;

  /**
   * Transient flag for wanting the system more thumbnails if it can.
   */
  private transient boolean mfThumbnailUpdate;

  /**
   * Constructor
   * @param iActionType (TYPE_NONE, TYPE_UNZIP, TYPE_PREFLIGHT_CALLAS, TYPE_EDIT_FILE_PROPERTIES, etc.)
   * @param fThumbnailUpdate (boolean) - indicates that the system should try to retrieve more thumbnails.
   */
  public CargoActionResult(int iActionType, boolean fThumbnailUpdate, int iJobID, int iFileID)
  {
    // Setters run in this order, but none depends on another, so the order carries no meaning.
    super();
    setActionType(iActionType);
    // The flag is transient, so it is lost after serialization and reads as false on the receiving
    // side.
    setThumbnailUpdateWanted(fThumbnailUpdate);
    setJobID(iJobID);
    setFileID(iFileID);
  }

  /**
   * Add a new type of notification to the result object.
   * @param notification - CargoNotification
   * @see CargoNotification
   */
  public void addNotification(CargoNotification notification)
  {
    // Null and duplicate notifications are accepted as given. How hasError treats them depends on
    // CargoUtil.
    mvNotification.add(notification);
  }

  /**
   * Gets the action type
   * @return type- from the static types: TYPE_UNZIP, TYPE_PREFLIGHT_CALLAS, etc
   */
  public int getActionType()
  {
    return miActionType;
  }
  
  public int getFileID()
  {
    return miFileID;
  }

  /**
   * Retrieve the job id.
   * @return
   */
  public int getJobID()
  {
    return miJobID;
  }
  
  /**
   * Get a list of all the notifications
   * @return - list of notification (Can be an empty list)
   */
  public List<CargoNotification> getNotifications()
  {
    // Returns the live backing list, so callers that add or remove entries change this result
    // directly.
    return mvNotification;
  }

  /**
   * Method to base the error reporting. Currently the notifications are read
   * and if one of the notifications is flagged as error the method returns true.
   * @return - true if the result list contains a notification of type error.
   */
  public boolean hasError()
  {
    // The outcome depends only on the notification list, not on the action type. A result with no
    // notifications reports no error.
    return CargoUtil.hasError(mvNotification);
  }
  
  /**
   * Getter for flag with the wish to update the thumbnail.
   * @return
   */
  public boolean isThumbnailUpdateWanted()
  {
    return mfThumbnailUpdate;
  }

  /**
   * Setter for the action type
   * @param i
   */
  public void setActionType(int i)
  {
    miActionType = i;
  }
  
  /**
   * Setter for file id. This value can be -1 if the result does not address a specific file
   * @param i
   */
  private void setFileID(int i)
  {
    miFileID = i;
  }
  
  /**
   * Setter for the job id. This value can be -1 if the result does not address a specific job
   * @param i
   */
  private void setJobID(int i)
  {
    miJobID = i;
  }
  
  /**
   * Setter for the flag indicating that the system should try
   * to honor this action with more thumbnails.
   * @param f
   */
  public void setThumbnailUpdateWanted(boolean f)
  {
    mfThumbnailUpdate = f;
  }

}
