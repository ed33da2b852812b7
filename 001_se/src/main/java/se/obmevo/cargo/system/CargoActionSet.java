package se.obmevo.cargo.system;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.cargo.CargoUtil;
import se.obmevo.core.ITreeSetupNode;

/**
 * The CargoActionSet is added to the bucket to affect the objects in the 
 * properties, files, jobs and bucket.
 *
 */
public class CargoActionSet extends AASAModel implements Serializable
{
  /**
   * Internal id for the output of an action sets. The result is placed as a job xml in the bucket. 
   */
  public static final int RESULT_NONE = 0;
  /**
   * Internal id for the output of an action sets. The result is a file downloaded to the client.
   */
  public static final int RESULT_FILE = 1;
  /**
   * Internal id for the output of an action sets. The result is a text that is placed in the bucket.
   */
  public static final int RESULT_TEXT = 2;
  
  /**
   * Changing this value makes previously serialized action sets unreadable by this class.
   */
  static final long serialVersionUID                   = 1L;
  
  /**
   * Static type indicating that the ActionSet should execute on a single file.
   */
  public static final int FILE_EXECUTION_EXECUTE_ON_SINGLE_FILE = 1;
  /**
   * Static type indicating that the ActionSet should execute on all files of the job.
   */
  public static final int FILE_EXECUTION_EXECUTE_ON_ALL_JOB_FILES = 2;
  /**
   * Static type indicating that the ActionSet should execute on none of the files of the job.
   */
  public static final int FILE_EXECUTION_DO_NOT_EXECUTE_ON_FILE = 3;
 
  public static final String PROP_ACTIVE = "active";
  public static final String PROP_GROUP_ID = "groupID";
  public static final String PROP_OUTPUT_TYPE = "outputType";
  public static final String PROP_DIALOG_INDEX = "dialogIndex";

  public static final String PROP_FILE_EXECUTION = "fileExecution";
  public static final String PROP_INPUT_DIALOG = "inputDialog";
  public static final String PROP_INPUT_DIALOG_PER_SELECTION = "inputDialogPerSelection";
  public static final String PROP_FILE_EXECUTION_EXECUTE_ON_JOB = "fileExecutionExecuteOnJob";
  public static final String PROP_JOB_EXECUTION_EXECUTE_ON_ALL_JOB_FILES = "jobExecutionExecuteOnAllJobFiles";
  public static final String PROP_JOB_EXECUTION_EXECUTE_ON_JOB = "jobExecutionExecuteOnJob";
  public static final String PROP_OUTPUT_VALUE = "outputValue";
  public static final String PROP_OUTPUT_VALUE_MIME = "outputValueMIME";

  /**
   * XML used for setting up the initial bucket data.
   */
  public static final String PROP_INITIAL_BUCKET_XML = "initialBucketXML";

  /**
   * The list for this property is parsed lazily into mvRequiredFields and cached there.
   */
  public static final String PROP_REQUIRED_FIELDS = "requiredFields";
  
  {
    // This initializer runs on construction, but the field is transient, so it is null after
    // deserialization. The getter then re-parses the stored property.
    mvRequiredFields = new ArrayList<String>();
  }
  
  private transient List<String> mvRequiredFields;

  /**
   * Constructor
   */
  public CargoActionSet()
  {
    // The id -1 is passed for a set that is not yet stored. A fresh random UUID string makes each
    // new instance distinct.
    this(-1, UUID.randomUUID().toString());
  }
  
  /**
   * Constructor
   * @param iID
   * @param strUID
   */
  public CargoActionSet(int iID, String strUID)
  {
    super(iID, strUID);
  }

  /* =====================
     Accessor methods
     ===================== */
  @Override
  public boolean canHaveChild(ITreeSetupNode child)
  {
    // Only CargoAction nodes may be nested under an action set.
    return child instanceof CargoAction;
  }
  
  @Override
  public boolean canHaveChildren()
  {
    return true;
  }
  
  /**
   * Getter for the list of required fields
   * @return
   */
  public List<String> getActionRequiredFields()
  {
    // The cache is rebuilt only when null, that is after deserialization or after
    // setActionRequiredFields cleared it.
    if(mvRequiredFields == null)
    {
      try
      {
        // If parsing throws, the trace is printed and the field stays null, so callers can receive
        // null from this getter.
        mvRequiredFields = CargoUtil.parseActionSetRequiredFields(getDataProperty(PROP_REQUIRED_FIELDS));
      }
      catch (XPathExpressionException e) { e.printStackTrace(); }
      catch (IllegalArgumentException e) { e.printStackTrace(); }
      catch (IOException e) { e.printStackTrace(); }
    }
    return mvRequiredFields;
  }
  
  /**
   * Getter for the action group id.
   * @return
   */
  public int getActionSetGroup()
  {
    try
    {
      // A missing or non-numeric value falls through to -1, because every exception is swallowed.
      return Integer.parseInt(getDataProperty(PROP_GROUP_ID));
    }
    catch(Exception e)
    {
    }
    
    return -1;
  }
  
  /**
   * Getter indicating if the Action Set should show a dialog before execution.
   * @return (boolean)
   */
  public boolean getActionSetInputDialogEnabled()
  {
    // Only the exact string "true" enables the dialog. Null or any other text means disabled.
    return "true".equals(getDataProperty(PROP_INPUT_DIALOG));
  }
  
  /**
   * Getter for the index for the dialog definition.
   * @return
   */
  public int getActionSetInputDialogIndex()
  {
    try
    {
      // A missing or non-numeric value yields -1.
      return Integer.parseInt(getDataProperty(PROP_DIALOG_INDEX));
    }
    catch(Exception e)
    {
    }
    
    return -1;
  }
  
  /**
   * Getter for the flag indicating if the next execution of this action set should be preceded by
   * an input UI per selection / file.
   * @return
   */
  public boolean getActionSetInputDialogPerSelection()
  {
    return "true".equals(getDataProperty(PROP_INPUT_DIALOG_PER_SELECTION));
  }
  
  /**
   * Getter for the action set name, which is stored as the data name.
   * @return
   */
  public String getActionSetName()
  {
    return getDataName();
  }
  
  /**
   * getter for the output as defined by this ActionSet.
   * @return
   */
  public int getActionSetOutput()
  {
    try
    {
      // A missing or non-numeric value yields -1, which matches none of the RESULT_ constants.
      return Integer.parseInt(getDataProperty(PROP_OUTPUT_TYPE));
    }
    catch(Exception e)
    {
    }
    
    return -1;
  }
  
  /**
   * Getter for the output value.
   * @return
   */
  public String[] getActionSetOutputValue()
  {
    // Element 0 is the MIME type and element 1 is the value, matching the argument order of
    // setActionSetOutputValue.
    return new String[] { getDataProperty(PROP_OUTPUT_VALUE_MIME), getDataProperty(PROP_OUTPUT_VALUE) };
  }
  
  /**
   * Getter for the execution style.
   * @return
   */
  public int getFileExecution()
  {
    try
    {
      // If the value is missing or unparsable, the result defaults to
      // FILE_EXECUTION_EXECUTE_ON_SINGLE_FILE (1). A stored number outside 1..3 is returned
      // unchanged.
      return Integer.parseInt(getDataProperty(PROP_FILE_EXECUTION));
    }
    catch(Exception e)
    {
    }
    
    return FILE_EXECUTION_EXECUTE_ON_SINGLE_FILE;
  }  
  
  /**
   * Getter for the flag, indicating if the ActionSet should execute on the job.
   * @return
   */
  public boolean getFileExecutionExecuteOnJob()
  {
    return "true".equals(getDataProperty(PROP_FILE_EXECUTION_EXECUTE_ON_JOB));    
  }
  
  /**
   * Getter for the initial bucket values.
   * @return
   */
  public String getInitialBucketXML()
  {
    return getDataProperty(PROP_INITIAL_BUCKET_XML);
  }
  
  /**
   * Getter for the flag, indicating if the ActionSet should execute on the job.
   * @return
   */
  public boolean getJobExecutionExecuteOnJob()
  {
    // A stored file execution of 0 forces true regardless of the flag. The fallback value of 1
    // does not trigger this.
    return 
      getFileExecution() == 0 ?
      true : "true".equals(getDataProperty(PROP_JOB_EXECUTION_EXECUTE_ON_JOB));
  }
  
  /**
   * Getter for the flag, indicating if the ActionSet should execute on all the job files.
   * @return
   */
  public boolean getJobExecutionExecuteOnAllJobFiles()
  {
    return "true".equals(getDataProperty(PROP_JOB_EXECUTION_EXECUTE_ON_ALL_JOB_FILES));    
  }
  
  /* (non-Javadoc)
   * @see se.obmevo.core.ITreeSetupNode#getTreeType()
   */
  @Override
  public String getTreeType()
  {
    return "actionSet";
  }
  
  /**
   * Getter for the active flag. An Action Set with a null state for the active value is recognized as active.
   * @return
   */
  public boolean isActive()
  {
    // Only the exact string "false" deactivates the set, so a null or unknown value counts as
    // active.
    return !"false".equals(getDataProperty(PROP_ACTIVE));
  }
  
  public void setActionRequiredFields(List<String> v)
  {
    // Clearing the cache before storing makes the next getter call re-parse the new value.
    mvRequiredFields = null;
    setDataProperty(PROP_REQUIRED_FIELDS, CargoUtil.formatActionSetRequiredFields(v), true);
  }

  /**
   * Setter for the action group id.
   * @param i
   */
  public void setActionSetGroup(int i)
  {
    setDataProperty(PROP_GROUP_ID, String.valueOf(i), false);
  }
  
  /**
   * Setter for the input dialog enabled.
   * @param f
   */
  public void setActionSetInputDialogEnabled(boolean f)
  {
    setDataProperty(PROP_INPUT_DIALOG, f ? "true" : "false", false);
  }
  
  /**
   * Setter for the input dialog index.
   * @param i
   */
  public void setActionSetInputDialogIndex(int i)
  {
    setDataProperty(PROP_DIALOG_INDEX, String.valueOf(i), false);
  }

  /**
   * Setter for the flag indicating if the next execution of this action set should be preceded by
   * an input UI per selection / file.
   * @param f
   */
  public void setActionSetInputDialogPerSelection(boolean f)
  {
    setDataProperty(PROP_INPUT_DIALOG_PER_SELECTION, f ? "true" : "false", false);
  }
  
  /**
   * Setter for the ActionSet name. The name is stored as the data name and not as a property.
   * @param str
   */
  public void setActionSetName(final String str)
  {
    setDataName(str);
  }
  
  /**
   * Setter for the output type. Allowed values are defined by the RESULT_ constants.
   * @param i
   */
  public void setActionSetOutput(int i)
  {
    setDataProperty(PROP_OUTPUT_TYPE, String.valueOf(i), false);
  }
  
  /**
   * Setter for the mimetype for the output and the name of the output root element.
   * @param strMime
   * @param str
   */
  public void setActionSetOutputValue(final String strMime, final String str)
  {
    setDataProperty(PROP_OUTPUT_VALUE_MIME, strMime, false);
    setDataProperty(PROP_OUTPUT_VALUE, str, false);
  }
  
  /**
   * Setter for the active value. An ActionSet with active set to null is basically in an undefined state
   * but recognized as active by the system.
   * @param f
   */
  public void setActive(boolean f)
  {
    setDataProperty(PROP_ACTIVE, f ? "true" : "false", false);
  }
  
  /**
   * Setter for the style of the action set execution.
   * The execution style is defined by the FILE_EXECUTION ... properties. The value should be one
   * of these. It defaults to 1, or EXECUTE_ON_SINGLE_FILE, if no valid number is stored.
   * 
   * @param iExecutionStyle - execution style - an int defined by the EXECUTION_ ... constants.
   */
  public void setFileExecution(int iExecutionStyle)
  {
    setDataProperty(
        PROP_FILE_EXECUTION, 
        String.valueOf(iExecutionStyle),
        false);
  }
  
  /**
   * Setter for the flag that defines if the action set should execute on the job.
   * @param f
   */
  public void setFileExecutionExecuteOnJob(boolean f)
  {
    setDataProperty(PROP_FILE_EXECUTION_EXECUTE_ON_JOB, f ? "true" : "false", false);
  }
  
  /**
   * Setter for any initial bucket data.
   */
  public void setInitialBucketXML(final String strBucketXML)
  {
    String strNewValue;
    
    // Only input starting exactly with "<bucketData>" is converted. Any other string, or null, is
    // stored verbatim.
    if(strBucketXML != null && strBucketXML.startsWith("<bucketData>"))
    {
      try
      {
        Map<String, Object> mapSetup = 
          CargoUtil.parseActionSetInitialBucketData(strBucketXML);
        // If parsing returns null, an empty <dynamicDataList></dynamicDataList> is stored.
        Iterator<String> iter = 
          mapSetup == null ? null : mapSetup.keySet().iterator();
        String strKey = null;
        String strValue = null;
        StringBuffer strNewValueBuf = new StringBuffer("<dynamicDataList>");
        
        while(iter != null && iter.hasNext())
        {
          strKey = iter.next();
          // A null map value would throw NullPointerException here. Keys and values go into CDATA
          // without escaping.
          strValue = mapSetup.get(strKey).toString();
          strNewValueBuf.
            append("<dynamicRow><keyValueRow><key><![CDATA[").
            append(strKey).
            append("]]></key><value><![CDATA[").
            append(strValue).
            append("]]></value></keyValueRow></dynamicRow>");
        }
        
        strNewValueBuf.append("</dynamicDataList>");
        strNewValue = strNewValueBuf.toString();
        // If the parse throws IOException, nothing is stored and the previous value is kept.
        setDataProperty(PROP_INITIAL_BUCKET_XML, strNewValue, true);
      }
      catch(IOException e) { }
    }
    else
      setDataProperty(PROP_INITIAL_BUCKET_XML, strBucketXML, true);
  }

  
  /**
   * Setter for the flag, indicating if the ActionSet should execute on all files of the job.
   * @param f
   */
  public void setJobExecutionExecuteOnAllJobFiles(boolean f)
  {
    setDataProperty(PROP_JOB_EXECUTION_EXECUTE_ON_ALL_JOB_FILES, f ? "true" : "false", false);
  }

  /**
   * Setter for the flag, indicating if the ActionSet should execute on the job.
   * @param f
   */
  public void setJobExecutionExecuteOnJob(boolean f)
  {
    setDataProperty(PROP_JOB_EXECUTION_EXECUTE_ON_JOB, f ? "true" : "false", false);
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // Can return null if no data name has been set.
    return getActionSetName();
  }
}
