package se.obmevo.cargo.system;

import java.util.Date;

/**
 * A logged event.
 *
 */
public class CargoFileEvent extends CargoEvent
{
  /**
   * These codes are stored as event ids in CargoEvent and are interpreted only together with the
   * file event class.
   */
  static final long serialVersionUID       = 1L;
  /**
   * Static type when the file is downloaded and the event is logged.
   */
  public static final int FILE_EVENT_DOWNLOAD = 1;
  /**
   * Static type when the file is checked in with save.
   */
  public static final int FILE_EVENT_CHECKIN_SAVE = 2;
  /**
   * Static type when the file is checked in without making any changes.
   */
  public static final int FILE_EVENT_CHECKIN_WITHOUT_SAVE = 3;
  /**
   * Static type when the file is checked out as a result of a file action.
   */
  public static final int FILE_EVENT_CHECKOUT = 4;
  /**
   * Static type when the status of the file is changed.
   */
  public static final int FILE_EVENT_STATUS_CHANGE = 5;
  /**
   * Static type when the file is copied from another file.
   */
  public static final int FILE_EVENT_COPY = 6;
  /**
   * Static type when the file was created as a copy of another file.
   */
  public static final int FILE_EVENT_CREATED_BY_COPY = 7;
  /**
   * Static type when the file failed to copy.
   */
  public static final int FILE_EVENT_COPY_ERROR = 8;
  /**
   * Static type when the file failed to copy.
   */
  public static final int FILE_EVENT_COPY_FAILED = 9;
  /**
   * Static type when the file was changed manually via a properties dialog.
   */
  public static final int FILE_PROPERTIES_CHANGED = 10;
  /**
   * Static type when the file was moved to another file.
   */
  public static final int FILE_EVENT_MOVE = 11;
  /**
   * Static type when the file was created as a result of a unzip action.
   */
  public static final int FILE_EVENT_CREATED_BY_UNZIP = 12;
  /**
   * Static event when the file was re-found by the hotfolder executer.
   */
  public static final int FILE_REFOUND_BY_HOTFOLDER = 13;
  /**
   * Static event when the file was detected by the hotfolder executer.
   */
  public static final int FILE_DETECTED_BY_HOTFOLDER = 14;
  /**
   * Static event when an existing file was updated during a page separation.
   */
  public static final int FILE_UPDATED_BY_PAGE_SEPARATION = 15;
  /**
   * Static event when a new file was added during a page separation.
   */
  public static final int FILE_ADDED_BY_PAGE_SEPARATION = 16;
  /** 
   * Static event when the file was processed through a profile and the result is accepted.
   */
  public static final int FILE_PROCESSED_BY_CALLAS = 17;
  /**
   * Static type when the file was created as a result of a profile action.
   */
  public static final int FILE_EVENT_CREATED_BY_CALLAS = 18;
  /**
   * Static type when an action set was executed on the file.
   */
  public static final int FILE_EVENT_ACTIONSET_EXECUTED = 19;
  /**
   * Static type when the file is marked for cleanup.
   */
  public static final int FILE_EVENT_CLEANUP_MARKED = 20;
  /**
   * Static type when the file is unmarked for cleanup.
   */
  public static final int FILE_EVENT_CLEANUP_UNMARKED = 21;
  /**
   * Static type when the file data was replaced. This will update the timestamp and guid of the object.
   */
  public static final int FILE_EVENT_REPLACED = 22;
  /**
   * Static type when the file was added directly to the job, by action or by the hotfolder. No file was moved.
   */
  public static final int FILE_EVENT_ADDED = 23;

  /**
   * Static type when the file failed to move.
   */
  public static final int FILE_EVENT_MOVE_ERROR = 24;

  /**
   * Static type when the file failed to move.
   */
  public static final int FILE_EVENT_MOVE_FAILED = 25;
  /**
   * Static type when the file failed to execute action set.
   */
  public static final int FILE_EVENT_ACTIONSET_ERROR = 26;

  /**
   * Static type when the file was set to type.
   */
  public static final int FILE_EVENT_TYPE_SET = 27;

  /**
   * Static type when the type was removed from the file.
   */
  public static final int FILE_EVENT_TYPE_UNSET = 28;

  /**
   * Static type when the PDF art box was set.
   */
  public static final int FILE_EVENT_PDF_ART_BOX_SET = 29;

  /**
   * Static type when the PDF bleed box was set.
   */
  public static final int FILE_EVENT_PDF_BLEED_BOX_SET = 30;

  /**
   * Static type when the PDF crop box was set.
   */
  public static final int FILE_EVENT_PDF_CROP_BOX_SET = 31;

  /**
   * Static type when the PDF media box was set.
   */
  public static final int FILE_EVENT_PDF_MEDIA_BOX_SET = 32;

  /**
   * Static type when the PDF trim box was set.
   */
  public static final int FILE_EVENT_PDF_TRIM_BOX_SET = 33;
  
  /**
   * Static event when the file was modified by an action or tool, but without specifying exact changes.
   */
  public static final int FILE_EVENT_MISC = 34;
 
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
  public CargoFileEvent(
      int iID, 
      int iDataID, 
      int iEventID, 
      Date date, 
      int iUser,
      String strMessage,
      String strUserName)
  {
    super(iID, iDataID, iEventID, date, iUser, strMessage, strUserName);
  }
}
