package se.obmevo.cargo.system;

import java.io.Serializable;

import se.obmevo.core.SystemData;

/**
 * A Background worker is assigned to execute from a schedule setup. The resulting hits from a search is used.
 */
public class CargoBackgroundWorker extends SystemData implements Serializable
{
  /**
   * Changing this value makes previously serialized workers unreadable by this class.
   */
  static final long     serialVersionUID     = 1L;

  /**
   * Property name for the property that maps the schedule.
   */
  public static final String PROP_SCHEDULE_XML = "scheduleSetupXML";
  
  /**
   * Property name for the property that saves the search parameters.
   */
  public static final String PROP_SEARCH_PARAMETER_XML = "searchParameterXML";
  
  /**
   * Property name for the property that saves the action that will be executed.
   */
  public static final String PROP_ACTION_SETUP_XML = "actionSetupXML";
  
  /**
   * Boolean property indicating execution only on jobs. Template is defined by action as well.
   */
  public static final String PROP_EXECUTE_ONLY_ON_JOB = "executeOnlyOnJob";
  
  /**
   * Constructor.
   */
  public CargoBackgroundWorker()
  {
    
  }
  
  /**
   * Constructor
   * @param iID
   */
  public CargoBackgroundWorker(int iID)
  {
    super(iID);
  }
  
  /**
   * Constructor
   * @param iID
   * @param strName
   * @param strScheduleXML
   * @param strSearchParameterXML
   */
  public CargoBackgroundWorker(
      int      iID, 
      String   strName,
      String   strScheduleXML,
      String   strSearchParameterXML) 
  {
    // A worker built this way has no action XML. It must be set separately with setActionXML.
    super(iID);
    setDataName(strName);
    setScheduleXML(strScheduleXML);
    setSearchParameterXML(strSearchParameterXML);
  }
  
  /**
   * Returns the XML that defines the action that will be executed
   * @return
   */
  public String getActionXML()
  {
    return getDataProperty(PROP_ACTION_SETUP_XML);
  }
  
  /**
   * Returns the XML that summarizes the schedule.
   * @return
   */
  public String getScheduleXML()
  {
    return getDataProperty(PROP_SCHEDULE_XML);
  }
  
  /**
   * returns the XML that will execute the search.
   * @return
   */
  public String getSearchParameterXML()
  {
    return getDataProperty(PROP_SEARCH_PARAMETER_XML);
  }
  
  /**
   * Getter for the "Executing only on job" flag.
   * @return
   */
  public boolean isExecutingOnlyOnJob()
  {
    // Only the exact string "true" counts. A missing value means the action is not limited to the
    // job.
    return "true".equals(getDataProperty(PROP_EXECUTE_ONLY_ON_JOB));
  }

  /**
   * Setter for the action that should be executed
   * @param strXML
   */
  public void setActionXML(final String strXML)
  {
    // The schedule, search and action XML properties are all stored with the flag true, unlike the
    // plain boolean flag.
    setDataProperty(PROP_ACTION_SETUP_XML, strXML, true);
  }
  
  /**
   * Setter to indicate that the action should be executed with
   * only job data or file data.
   * @param fOnlyJob
   */
  public void setExecuteOnlyOnJob(final boolean fOnlyJob)
  {
    setDataProperty(PROP_EXECUTE_ONLY_ON_JOB, fOnlyJob ? "true" : "false", false);
  }

  /**
   * Setter for the schedule XML
   * @param strXML
   */
  public void setScheduleXML(final String strXML)
  {
    setDataProperty(PROP_SCHEDULE_XML, strXML, true);
  }
  
  /**
   * Setter for the XML that executes the search.
   * @param strXML
   */
  public void setSearchParameterXML(final String strXML)
  {
    setDataProperty(PROP_SEARCH_PARAMETER_XML, strXML, true);
  }
}
