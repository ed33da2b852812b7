package se.obmevo.cargo.system;

/**
 * Source restricted by a value, name or guid.
 */
public class CargoDynamicSource extends AbstractCargoSource
{
  static final long serialVersionUID     = 1L;
  
  public static final String PROP_ENABLE_SEARCH_LAYOUT = "enableSearchLayout";
  public static final String PROP_ALLOW_EMPTY_JOBS     = "allowEmptyJobs";
  public static final String PROP_SEARCH_FILTER_XML_2  = "searchFilterXML";
  
  /**
   * Constructor
   */
  public CargoDynamicSource()
  {
    // The id -1 is passed for a source that is not yet stored.
    this(-1);
  }
  
  /**
   * Constructor
   * @param iID
   */
  public CargoDynamicSource(int iID)
  {
    super(iID);
    // Every dynamic source is tagged with the source type "cargoSearch" on construction.
    setSourceType("cargoSearch");
  }

  /**
   * Method for reading the "allow empty job" flag.
   * @return
   */
  public boolean isAllowingEmptyJobs()
  {
    // Empty jobs are allowed unless the value is exactly "false", so unset means allowed.
    return !"false".equals(getDataProperty(PROP_ALLOW_EMPTY_JOBS));
  }
  
  @Override
  public boolean isDataPropertyXML(String strKey)
  {
    // These three keys are reported as XML-valued. Every other key, including those of the
    // superclass, is reported as non-XML.
    if("Layout".equals(strKey) || PROP_SEARCH_FILTER_XML_2.equals(strKey) || "searchLayout".equals(strKey))
      return true;
    
    return false;
  }

  /** 
   * Getter for the flag indicating if the search layout should be used, or if the system should default
   * to the view connected to type.
   * @return
   */
  public boolean isSearchLayoutEnabled()
  {
    // Unlike the empty-job flag, an unset value here means disabled.
    return "true".equals(getDataProperty(PROP_ENABLE_SEARCH_LAYOUT));
  }
  
  /**
   * Getter for the XML describing the search as-is.
   * @return
   */
  public String getSearchFilterXML()
  {
    return getDataProperty(PROP_SEARCH_FILTER_XML_2);
  }
  
  /**
   * Setter for the "allow empty job" flag.
   */
  public void setAllowEmptyJobs(boolean fEnable)
  {
    setDataProperty(PROP_ALLOW_EMPTY_JOBS, fEnable ? "true" : "false", false);
  }
    
  /**
   * Setter for the flag indicating if the search layout should be used, or if the system should default
   * to the view connected to type.
   * @param fEnable
   */
  public void setEnableSearchLayout(boolean fEnable)
  {
    setDataProperty(PROP_ENABLE_SEARCH_LAYOUT, fEnable ? "true" : "false", false);
  }

  /**
   * Setter for the search filter XML.
   * @param strXML
   */
  public void setSearchFilterXML(String strXML)
  {
    // Stored with the flag true, consistent with this key being reported as XML by
    // isDataPropertyXML.
    setDataProperty(PROP_SEARCH_FILTER_XML_2, strXML, true);
  }
}
