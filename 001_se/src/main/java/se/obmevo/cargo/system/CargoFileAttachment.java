package se.obmevo.cargo.system;

import java.io.File;
import java.io.Serializable;

import se.obmevo.core.SystemData;

/**
 * An attached file.
 *
 */
public class CargoFileAttachment extends SystemData implements Cloneable, Serializable
{
  /**
   * Changing this value makes previously serialized attachments unreadable by this class.
   */
  static final long serialVersionUID   = 1L;
  
  /**
   * Property name for the description.
   */
  public static final String   PROP_DESCRIPTION = "description";
  /**
   * Property name for the path.
   */
  public static final String   PROP_PATH        = "path";
  /**
   * Property name for the file name.
   */
  public static final String   PROP_FILE_NAME        = "fileName";
  /**
   * Property name for the source file id.
   */
  public static final String   PROP_SOURCE_FILE_ID  = "sourceFileID";
  /**
   * Property name for the size.
   */
  public static final String   PROP_SIZE        = "size";
  
  
  /**
   * Constructor
   */
  public CargoFileAttachment()
  {
    
  }
  
  /**
   * Constructor
   * @param iID
   * @param strPath
   * @param lSize
   */
  public CargoFileAttachment(int iID, int iFileID, String strDescription, String strPath, long lSize)
  {
    // The file name is not a constructor argument. setPath derives it.
    super(iID);
    setSourceFile(iFileID);
    setDescription(strDescription);
    setPath(strPath);
    setSize(lSize);
  }
  
  /**
   * Creates a copy of the attachment by cloning it.
   * @throws CloneNotSupportedException 
   */
  public CargoFileAttachment getCopy() throws CloneNotSupportedException
  {
    CargoFileAttachment file = null;
    
    // Uses Object.clone, which is a shallow copy, so the clone may share the data-property storage
    // with the original.
    file = (CargoFileAttachment)clone();

    return file;
  }
  
  /**
   * Getter for the description.
   * @return
   */
  public String getDescription()
  {
    return getDataProperty(PROP_DESCRIPTION);
  }
  
  /**
   * Getter for the actual file name.
   * @return
   */
  public String getFileName()
  {
    return getDataProperty(PROP_FILE_NAME);
  }
  
  /**
   * Getter for the size of the file.
   * @return
   */
  public long getFileSize()
  {
    try
    {
      // A missing or non-numeric size yields -1.
      return Long.parseLong(getDataProperty(PROP_SIZE));
    }
    catch(Exception e)
    {
      
    }
    
    return -1L;
  }
  
  /**
   * Getter for the path.
   * @return
   */
  public String getPath()
  {
    return getDataProperty(PROP_PATH);
  }
  
  /**
   * Getter for the source file id. If the return value
   * is -1 then the attached file is file independent.
   * @return
   */
  public int getSourceFile()
  {
    try
    {
      // A missing or unparsable value yields -1, meaning the attachment is not tied to a file.
      return Integer.parseInt(getDataProperty(PROP_SOURCE_FILE_ID));
    }
    catch(Exception e)
    {
      
    }
    
    return -1;
  }
  
  /**
   * Setter for the description.
   * @param str
   */
  public void setDescription(String str)
  {
    setDataProperty(PROP_DESCRIPTION, str, false);
  }
  
  /**
   * Setter for the path. Automatically sets the file name
   * @param str
   */
  public void setPath(String str)
  {
    setDataProperty(PROP_PATH, str, false);
    // Takes the last path segment, so "a/b/c.pdf" stores "c.pdf". A null path throws
    // NullPointerException after the path itself has already been stored.
    setDataProperty(PROP_FILE_NAME, new File(str).getName(), false);
  }  

  /**
   * Setter for the file size.
   * @param lSize
   */
  public void setSize(long lSize)
  {
    setDataProperty(PROP_SIZE, String.valueOf(lSize), false);
  }
  
  /**
   * Setter for the source file
   * @param i
   */
  public void setSourceFile(int i)
  {
    setDataProperty(PROP_SOURCE_FILE_ID, String.valueOf(i), false);
  }
  
  /**
   * Override method returning the description.
   */
  @Override
  public String toString()
  {
    // Can return null when no description has been set.
    return getDescription();
  }
}
