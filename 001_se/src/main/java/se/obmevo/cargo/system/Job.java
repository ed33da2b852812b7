package se.obmevo.cargo.system;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import se.obmevo.cargo.CargoUtil;
import se.obmevo.cargo.JobMetaIDMap;
import se.obmevo.cargo.JobMetaStringMap;
import se.obmevo.core.LUtil;
import se.obmevo.core.SystemData;

/**
 * A job is a collection of files with attached meta.
 */
public class Job extends SystemData implements Serializable {
  //////////////////////////////////////////////////////////////////////////////
  // Constants
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Job status.
   */
  public static final int STATUS_CREATED_FROM_WWW = 0;
  /**
   * Status codes leave a gap between 2 and 10. STATUS_CREATING sits apart from the three
   * creation-source values, and getStatus() returns -1 when no status has been stored.
   */
  public static final int STATUS_CREATED_FROM_SENDER = 1;
  public static final int STATUS_CREATED_FROM_SERVER = 2;
  public static final int STATUS_CREATING = 10;

  /**
   * Job production status.
   */
  public static final int PRODUCTION_STATUS_NOT_IN_PRODUCTION = 0;
  /**
   * Production status codes are grouped by tens and hundreds, so code that compares ranges relies
   * on these exact numbers. Renumbering any of them changes the meaning of values already stored
   * as strings.
   */
  public static final int PRODUCTION_STATUS_IN_PRODUCTION = 1;
  public static final int PRODUCTION_STATUS_PROOF_SENT = 10;
  public static final int PRODUCTION_STATUS_PROOF_DISAPPROVED = 11;
  public static final int PRODUCTION_STATUS_PROOF_APPROVED_AFTER_CHANGE = 12;
  public static final int PRODUCTION_STATUS_APPROVED = 100;

  //////////////////////////////////////////////////////////////////////////////
  // Variables
  //////////////////////////////////////////////////////////////////////////////

  static final long serialVersionUID = 1L;

  /**
   * Job properties.
   */
  public static final String PROP_FULLY_CREATED = "fullyCreated";
  /**
   * These keys name string-valued data properties. Booleans are stored as "true"/"false" and
   * numbers as decimal text, and each getter parses them back.
   */
  public static final String PROP_OUTSIDE_FIREWALL = "outsideFirewall";
  public static final String PROP_META2_ACTIVATED = "meta2Activated";
  public static final String PROP_PROFILE_ID = "profileID";
  public static final String PROP_SOURCE_ID = "sourceID";
  public static final String PROP_STATUS = "jobStatus";
  public static final String PROP_ACTION_EXECUTION_USER_ID = "actionExecutionUserID";
  public static final String PROP_CONNECT_DOCUMENT_OPENED_BY_USER_ID = "connectDocOpenedByUserID";
  public static final String PROP_UNIQUE_KEY = "uniqueKey";
  public static final String PROP_CONNECT_ID = "connectID";
  public static final String PROP_TIME_CREATED = "timeCreated";
  public static final String PROP_TIME_LATEST_CHANGE = "timeLatestChange";
  public static final String PROP_TIME_ACTION_EXECUTED = "timeActionExecuted";
  public static final String PROP_FILE_COUNT = "fileCount";

  /**
   * Job files to this Job. Created on first use.
   */
  private List<CargoFile> mlstFile;

  /**
   * Job meta. Stored in map(ID, value).
   */
  private Map<Integer, String> mhsMetaV2;

  /**
   * Job meta. Stored as map(meta name, value).
   */
  private Map<String, String> mhsMetaV1;

  /**
   * Changed meta, if any.
   * Stored as Map<Integer>[<old value>, <new value>]) if value is added, <old value> is null.
   * If value is removed, <new value> is null.
   */
  private Map<Integer, String[]> mmapMetaValueNewSet;

  //////////////////////////////////////////////////////////////////////////////
  // Constructor
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Creates a new Job with supplied ID.
   *
   * @param iID                the Job ID
   * @param fFullyCreated      the flag is set if Job was fully created
   * @param fOutsideFirewall   the flag is set if CPI is outside firewall
   * @param iExecutionUserID   the ID of the user who executed action
   * @param timeExecution      the time/date when action was executed, or 0 if action is not executed
   */
  public Job(int iID, boolean fFullyCreated, boolean fOutsideFirewall, int iExecutionUserID,
             long timeExecution) {
    // The order matters only in that super(iID) must run first. The three setters that follow
    // write independent properties.
    super(iID);
    setFullyCreated(fFullyCreated);
    setOutsideFirewall(fOutsideFirewall);
    // A timeExecution of 0 or less stores the user ID as "-1" and clears the time, so the job
    // reads as not executed whatever user ID was passed.
    setActionExecution(iExecutionUserID, timeExecution);
  }

  /**
   * Creates an empty Job.
   */
  public Job() {
    // Nothing to do
  }

  //////////////////////////////////////////////////////////////////////////////
  // Getters
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Unique job key.
   */
  public String getJobUniqueKey() {
    return getDataProperty(PROP_UNIQUE_KEY);
  }

  /**
   * File count for this job.
   */
  public int getFileCount() {
    try {
      // A missing or non-numeric property makes parseInt throw, and this getter turns that into 0.
      // Because of this, "no count stored" cannot be told apart from a count of zero.
      return Integer.parseInt(getDataProperty(PROP_FILE_COUNT));
    } catch (Exception exc) {
      return 0;
    }
  }

  /**
   * Connect ID set to this Job.
   */
  public String getConnectID() {
    return getDataProperty(PROP_CONNECT_ID);
  }

  /**
   * The time when this job was last changed.
   * Time is stored as regular Java time.
   */
  public long getJobLastChanged() {
    // The stored text is passed to getTime for conversion. The setters store nothing when the time
    // is 0 or less.
    return getTime(getDataProperty(PROP_TIME_LATEST_CHANGE));
  }

  /**
   * The time when this job was created.
   * Time is stored as regular Java time.
   */
  public long getJobCreation() {
    return getTime(getDataProperty(PROP_TIME_CREATED));
  }

  /**
   * The time when action was executed on the job.
   * Time is stored as regular Java time.
   */
  public long getExecutionTime() {
    return getTime(getDataProperty(PROP_TIME_ACTION_EXECUTED));
  }

  /**
   * Gets the number of pages for a JobFile.
   *
   * @param iFileIndex    the index of the JobFile
   * @return the number of pages or 0 if could not be determined
   */
  public int getJobPageCount(int iFileIndex) {
    // An out-of-range index, including any index on an empty file list, returns 0 instead of
    // throwing. A return of 0 therefore does not prove the file has no pages.
    if (iFileIndex < 0 || iFileIndex >= getJobFiles().size()) {
      return 0;
    }

    CargoFile jobFile = getJobFiles().get(iFileIndex);
    int iCount = jobFile.getPageCount();
    jobFile = null;
    return iCount;
  }

  /**
   * Meta value for a particular ID.
   */
  public String getMetaValue(int iMetaID) {
    // An absent ID returns "", not null, so callers cannot tell a missing value from an empty one.
    if (!getMetaCore().containsKey(iMetaID)) {
      return "";
    }

    return getMetaCore().get(iMetaID);
  }

  /**
   * Job files for this job. Never null.
   */
  public List<CargoFile> getJobFiles() {
    // The list is created lazily and the same instance is returned on every call, so callers that
    // modify it change this job's files directly.
    if (mlstFile == null) {
      mlstFile = new java.util.ArrayList<CargoFile>();
    }

    return mlstFile;
  }

  /**
   * Meta values.<br/>
   * Every meta value has it's ID as key. Returns a copy.
   */
  public Map<Integer, String> getMeta() {
    // The copy goes into a new JobMetaIDMap, so callers can modify the result without touching
    // this job's meta or its change log.
    Map<Integer, String> hsCopy = new JobMetaIDMap<Integer, String>();
    LUtil.copyMap(getMetaCore(), hsCopy, false);
    return hsCopy;
  }

  private Map<Integer, String> getMetaCore() {
    // This is the live V2 map, keyed by meta ID. All V2 reads and writes go through this accessor
    // so that the lazy creation happens in one place.
    if (mhsMetaV2 == null) {
      mhsMetaV2 = new JobMetaIDMap<Integer, String>();
    }

    return mhsMetaV2;
  }

  private Map<String, String> getMetaCoreV1() {
    // This is the live V1 map, keyed by meta name. It is kept separate from the ID-keyed map and
    // has no change tracking.
    if (mhsMetaV1 == null) {
      mhsMetaV1 = new JobMetaStringMap<String, String>();
    }
    return mhsMetaV1;
  }

  /**
   * Get unsorted meta values.
   *
   * @return a copy of the unsorted meta values
   */
  public Map<String, String> getUnsortedMeta() {
    Map<String, String> hsCopy = new JobMetaStringMap<String, String>();
    LUtil.copyMap(getMetaCoreV1(), hsCopy, false);
    return hsCopy;
  }

  public String getUnsortedMetaValue(String strKey) {
    // The map lookup can return null, unlike getMetaValue, which returns "" for a missing key.
    return getMetaCoreV1().get(strKey);
  }

  /**
   * Meta values that have changed.<br/>
   * Every meta value has it's ID as key and its new value (null when removed)
   * as value.
   */
  public Map<Integer, String> getUpdatedMeta() {
    // Each array holds [old, new], and only index 1 is kept. A removed ID therefore maps to null
    // in the result.
    Map<Integer, String[]> mapChange = getChangedMeta();
    Map<Integer, String> mapUpdate = new HashMap<Integer, String>();

    // A new map is built on each call. Clearing it does not reset the change log; only
    // resetNewMetaFlags does that.
    for (int iID : mapChange.keySet()) {
      mapUpdate.put(iID, mapChange.get(iID)[1]);
    }

    mapChange = null;
    return mapUpdate;
  }

  /**
   * Get changed meta, if any.
   * Stored as Map<Integer>[<old value>, <new value>]) if value is added, <old value> is null.
   * If value is removed, <new value> is null.
   */
  public Map<Integer, String[]> getChangedMeta() {
    // This returns the live change log. copy() and setMetaValue both write into it directly.
    if (mmapMetaValueNewSet == null) {
      mmapMetaValueNewSet = new HashMap<Integer, String[]>();
    }

    return mmapMetaValueNewSet;
  }

  /**
   * Gets the uploader source ID for this job. Returns -1 if not set.
   */
  public int getSourceID() {
    try {
      // A missing or non-numeric source ID yields -1.
      return Integer.parseInt(getDataProperty(PROP_SOURCE_ID));
    } catch (Exception exc) {
      return -1;
    }
  }

  /**
   * Gets the profile ID for this job. Returns -1 if not set.
   */
  public int getProfileID() {
    try {
      return Integer.parseInt(getDataProperty(PROP_PROFILE_ID));
    } catch (Exception exc) {
      return -1;
    }
  }

  /**
   * Gets the Job status of this Job.
   */
  public int getStatus() {
    try {
      return Integer.parseInt(getDataProperty(PROP_STATUS));
    } catch (Exception exc) {
      return -1;
    }
  }

  /**
   * Gets the action execution user ID.
   */
  public int getExecutionUserID() {
    try {
      // This reads the same property as getActionExecutionUserID, and both return -1 when the
      // value is missing or not numeric.
      return Integer.parseInt(getDataProperty(PROP_ACTION_EXECUTION_USER_ID));
    } catch (Exception exc) {
      return -1;
    }
  }

  /**
   * Gets the action execution user ID, or -1 if not set.
   */
  public int getActionExecutionUserID() {
    try {
      return Integer.parseInt(getDataProperty(PROP_ACTION_EXECUTION_USER_ID));
    } catch (Exception exc) {
      return -1;
    }
  }

  //////////////////////////////////////////////////////////////////////////
  // Boolean getters
  //////////////////////////////////////////////////////////////////////////

  /**
   * Whether this Job has action execution.
   */
  public boolean isActionExecution() {
    // Only a positive user ID counts as executed. setActionExecution stores -1 whenever the time
    // is 0 or less.
    if (getActionExecutionUserID() > 0) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Whether all data has been added to this Job.<br/>
   */
  public boolean isFullyCreated() {
    // Any value other than exactly "true", including a missing value, reads as false.
    return "true".equals(getDataProperty(PROP_FULLY_CREATED));
  }

  /**
   * Whether metadata by this Job has been activated.
   */
  public boolean isMeta2Activated() {
    return "true".equals(getDataProperty(PROP_META2_ACTIVATED));
  }

  /**
   * Gets the ID of the user who has opened this Job, or -1 if not opened.
   */
  public int getConnectDocumentOpenedBy() {
    try {
      return Integer.parseInt(getDataProperty(PROP_CONNECT_DOCUMENT_OPENED_BY_USER_ID));
    } catch (Exception exc) {
      return -1;
    }
  }

  /**
   * Whether this Job is opened by a user.
   */
  public boolean isConnectDocumentOpened() {
    // setConnectDocumentOpened stores -1 for "not opened". Any user ID of 0 or less therefore also
    // reads as not opened.
    if (getConnectDocumentOpenedBy() > 0) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Whether CPI is outside the firewall.
   */
  public boolean isOutsideFirewall() {
    return "true".equals(getDataProperty(PROP_OUTSIDE_FIREWALL));
  }

  //////////////////////////////////////////////////////////////////////////
  // Setters
  //////////////////////////////////////////////////////////////////////////

  /**
   * Sets unique job key.
   */
  public void setJobUniqueKey(String str) {
    setDataProperty(PROP_UNIQUE_KEY, str, false);
  }

  /**
   * Sets the Meta values.
   *
   * @param mapMeta   the Meta values to use
   * @param mapMetaV2 the metadata map to use
   * @return true if meta values was changed, otherwise false
   */
  public boolean setMeta(Map<String, String> mapMeta, Map<Integer, String> mapMetaV2) {
    // V1 meta is copied without any change tracking. Only V2 IDs affect the returned flag.
    boolean fChanged = false;
    LUtil.copyMap(mapMeta, getMetaCoreV1(), true);

    // Supplied values are applied first. The removal pass below then deletes every existing ID
    // that is absent from mapMetaV2, and all IDs when it is null.
    if (mapMetaV2 != null) {
      for (int iMetaID : mapMetaV2.keySet()) {
        if (setMetaValue(iMetaID, mapMetaV2.get(iMetaID))) {
          fChanged = true;
        }
      }
    }

    // remove meta that is not in supplied metadata
    synchronized (getMetaCore()) {
      // The loop can remove entries from the key set it is iterating over. With a standard map
      // this throws during iteration, and the catch below logs the failure and ends the pass
      // early. Any IDs not yet reached are left in place.
      Set<Integer> setID = getMetaCore().keySet();

      try {
        for (int iMetaID : setID) {
          // remove id (because value is set to null) if not in supplied metadata ID list
          if ((mapMetaV2 == null || !mapMetaV2.containsKey(iMetaID)) &&
                  setMetaValue(iMetaID, null)) {
            fChanged = true;
          }
        }
      }
      catch (Exception exc) {
        // The failure is only logged, so the method can still return false even though some
        // removals were already applied.
        LUtil.log(Level.SEVERE, "Could not remove meta value when setting new meta", exc);
      }

      setID = null;
    }

    return fChanged;
  }

  /**
   * Sets unsorted meta values. These values hold key and value.
   *
   * @param strKey    the name of the data (key)
   * @param strValue  the value (value)
   */
  public void setUnsortedMetaValue(String strKey, String strValue) {
    getMetaCoreV1().put(strKey, strValue);
  }

  public boolean setMetaValue(Integer iMetaIDInteger, String strNewValue) {
    String strOldValue = getMetaCore().get(iMetaIDInteger);
    // The new value is cleaned before it is compared. A value that differs only in illegal
    // characters therefore counts as unchanged.
    strNewValue = LUtil.trimIllegalCharacters(strNewValue);

    // The literal text "null" on both sides is treated as absent. For example, old "null" and new
    // "null" is a no-op and records no change.
    if ((strOldValue != null && !"null".equals(strOldValue)) ||
            (strNewValue != null && !"null".equals(strNewValue))) {

      // A null old value paired with a non-null new value counts as an addition and is recorded as
      // [null, new].
      if (strOldValue != null && strOldValue.equals(strNewValue)) {
        return false;
      } else {
        if (strNewValue == null) {
          // Passing null removes the entry rather than storing a null value, so the ID disappears
          // from getMeta() and getMetaValue returns "".
          getMetaCore().remove(iMetaIDInteger);
        } else {
          getMetaCore().put(iMetaIDInteger, LUtil.trimIllegalCharacters(strNewValue));
        }

        // remember the changes
        if (getChangedMeta().containsKey(iMetaIDInteger)) {
          // There has been a change already. Do not replace old value.
          strOldValue = getChangedMeta().get(iMetaIDInteger)[0];
        }

        // For an ID changed several times, index 0 keeps the value from before the first change.
        // For example, "a"→"b"→"c" is logged as ["a","c"].
        getChangedMeta().put(iMetaIDInteger, new String[]{strOldValue, strNewValue});
        // Cached log text is cleared so that the next log output shows the new meta.
        clearLogInfo();

        return true;
      }
    } else {
      return false;
    }
  }

  public void setFullyCreated(boolean f) {
    setDataProperty(PROP_FULLY_CREATED, f ? "true" : "false", false);
  }

  public void setMeta2Activated(boolean f) {
    setDataProperty(PROP_META2_ACTIVATED, f ? "true" : "false", false);
  }

  /**
   * Sets whether CPI is outside the firewall.
   */
  public void setOutsideFirewall(boolean fOutsideFirewall) {
    setDataProperty(PROP_OUTSIDE_FIREWALL, fOutsideFirewall ? "true" : "false", false);
  }

  public void setJobCreation(long time) {
    // Times of 0 or less are stored as null, so getJobCreation then reads back through getTime
    // with no value stored.
    setDataProperty(PROP_TIME_CREATED, time <= 0 ? null : time + "", false);
  }

  public void setJobLastChanged(long time) {
    setDataProperty(PROP_TIME_LATEST_CHANGE, time <= 0 ? null : time + "", false);
  }

  public void setJobFiles(List<CargoFile> vFile) {
    // The input is copied first, so passing this job's own list from getJobFiles() does not empty
    // it when the list is cleared. A null input leaves the job with no files.
    List<CargoFile> lstAdd = new ArrayList<CargoFile>();

    if (vFile != null) {
      lstAdd.addAll(vFile);
    }

    // The same list instance is kept, so references obtained earlier from getJobFiles() see the
    // new contents.
    getJobFiles().clear();
    getJobFiles().addAll(lstAdd);
    clearLogInfo();

    lstAdd = null;
  }

  /**
   * Sets reference ID.
   */
  public void setConnectID(String str) {
    setDataProperty(PROP_CONNECT_ID, str, false);
  }

  /**
   * Sets uploader source ID for this job.
   *
   * @param iSourceID the source ID
   */
  public void setSourceID(int iSourceID) {
    setDataProperty(PROP_SOURCE_ID, iSourceID + "", false);
  }

  /**
   * Sets metadata profile ID for this job.
   *
   * @param iProfileID the profile ID
   */
  public void setProfileID(int iProfileID) {
    setDataProperty(PROP_PROFILE_ID, iProfileID + "", false);
  }

  /**
   * Sets the status for this Job.
   *
   * @param iStatus the Job status
   */
  public void setStatus(int iStatus) {
    setDataProperty(PROP_STATUS, iStatus + "", false);
  }

  public void setFileCount(int iCount) {
    setDataProperty(PROP_FILE_COUNT, iCount + "", false);
  }

  //////////////////////////////////////////////////////////////////////////////
  // Action execution
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Sets action execution for job.
   *
   * @param iUserID the ID of the user who executed action
   * @param lTime   the time/date when action was executed
   */
  public void setActionExecution(int iUserID, long lTime) {
    // The time decides validity: a non-positive time stores user "-1" and clears the execution
    // time, whatever iUserID is.
    setDataProperty(PROP_ACTION_EXECUTION_USER_ID, lTime <= 0 ? "-1" : iUserID + "", false);
    setDataProperty(PROP_TIME_ACTION_EXECUTED, lTime <= 0 ? null : lTime + "", false);
  }

  /**
   * Marks job as opened by the given user, or as not opened.
   */
  public void setConnectDocumentOpened(boolean fOpen, int iUserID) {
    // When fOpen is false, iUserID is ignored and -1 is stored, which isConnectDocumentOpened
    // reads as not opened.
    setDataProperty(PROP_CONNECT_DOCUMENT_OPENED_BY_USER_ID, (fOpen ? iUserID : -1) + "", false);
  }

  /**
   * Reset changed meta flags.
   */
  public void resetNewMetaFlags() {
    // Only the change log is cleared. The current meta values stay as they are.
    getChangedMeta().clear();
  }

  //////////////////////////////////////////////////////////////////////////////
  // Overridden methods
  //////////////////////////////////////////////////////////////////////////////

  @Override
  protected String createLogInfoCompact() {
    StringBuffer str = new StringBuffer();
    str.append("Job ID ").append(getSystemID()).append(", ");
    str.append("unique key: ").append(getJobUniqueKey()).append(", ");
    // This shows the stored file-count property next to the size of the in-memory list, so a
    // mismatch between the two stands out in logs.
    str.append("actual job file count: ").append(getFileCount()).append(", ");
    str.append("instance job file count: ").append(getJobFiles().size());
    return str.toString();
  }

  @Override
  protected String createLogInfoFull() {
    StringBuffer str = new StringBuffer();
    Map<String, Object> hs = getProperties();
    // When there are no properties, the iterator is null and the loop below is skipped, leaving
    // only the header row and the meta rows.
    Iterator<String> enm = hs == null ? null : hs.keySet().iterator();
    String strKey = null;
    Object objValue = null;
    String strTitle = null;
    String strShownValue = null;

    str.append("<table class=\"table table-sm\">");
    str.append("<tr><td colspan=\"2\"><b>").append(getClass().getName()).append(": ")
            .append(getDataName()).append(", ID ").append(getSystemID()).append("</b></td></tr>");

    while (enm != null && enm.hasNext()) {
      strKey = enm.next();
      objValue = hs.get(strKey);
      // The full value, or a Map rendered as an HTML table, goes into the title attribute. Only
      // the displayed cell is shortened below.
      strTitle = objValue == null ? "" : objValue instanceof Map
              ? LUtil.mapToHTMLTable((Map) objValue) : objValue.toString();
      strShownValue = strTitle;

      // check string
      if (objValue != null && objValue instanceof String &&
              strShownValue.length() > 500) {
        // String values longer than 500 characters are cut to 499 characters plus an ellipsis, 500
        // characters in total.
        strShownValue = strShownValue.substring(0, 499) + "\u2026";
      }

      // The XML check comes before the password check. A property that is both XML and a password
      // is escaped and shown, not masked.
      if (objValue != null && objValue instanceof String && isDataPropertyXML(strKey)) {
        strShownValue = LUtil.string2safeXMLLog(strShownValue);
      } else if (isDataPropertyPassword(strKey)) {
        strShownValue = "*** [Password not shown]";
        strTitle = strShownValue;
      } else if (!(objValue instanceof Map)) {
        strShownValue = LUtil.string2safeXMLParameter(strShownValue);
      }

      str.append("<tr><td>").append(LUtil.string2safeXMLParameter(strKey)).append("</td><td title=\"");
      str.append(LUtil.string2safeXMLParameter(strTitle)).append("\">").append(strShownValue).append("</td></tr>");
    }

    // meta values
    str.append("<tr><td>Meta Values</td><td>").append(LUtil.mapToHTMLTable(getMeta())).append("</td></tr>");

    // changed meta values
    str.append("<tr><td>Changed Meta Values</td><td>");
    str.append(CargoUtil.changedMetaToHTMLTable(getChangedMeta()));
    str.append("</td></tr>");

    str.append("</table>");
    hs = null;
    enm = null;
    strKey = null;
    objValue = null;
    strTitle = null;
    strShownValue = null;

    return str.toString();
  }

  /**
   * Creates a copy of this object.
   */
  public SystemData copy(int iSystemID) throws InstantiationException,
          IllegalAccessException {
    // The superclass copy is done first. The job files and meta are then rebuilt here so the copy
    // does not share this job's lists or maps.
    Job dataCopy = (Job) super.copy(iSystemID);

    // clone job file objects
    List<CargoFile> files = new ArrayList<CargoFile>();
    for (CargoFile file : getJobFiles()) {
      // Each file is copied under its own system ID, so file IDs are kept while the job gets
      // iSystemID.
      files.add(file.copy(file.getSystemID()));
    }
    dataCopy.setJobFiles(files);

    // setMeta records every copied value as a change, so the change log is cleared immediately
    // afterwards.
    dataCopy.setMeta(getUnsortedMeta(), getMeta());
    dataCopy.resetNewMetaFlags();

    // The source's change log is then copied with fresh arrays, so later edits on either job do
    // not affect the other's log.
    for(int iMeta : getChangedMeta().keySet()) {
      dataCopy.getChangedMeta().put(iMeta, new String[] {getChangedMeta().get(iMeta)[0],
              getChangedMeta().get(iMeta)[1]});
    }

    return dataCopy;
  }

  @Override
  public String toString() {
    return "Job [" + getSystemID() + ", unique ID=" + getJobUniqueKey() + "]";
  }
}
