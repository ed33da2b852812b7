/*
 * Hotfolder keeps a hotfolder's folder path, ignore-suffix flag, multipage separator and action
 * setup XML as string data properties in the SystemData base. The flag is stored as "true" or
 * "false" and is read back by exact comparison. Setting the folder path also sets the data name,
 * so the path serves as the name. The full constructor routes every argument through the setters,
 * so the same rules apply to construction and later updates.
 */
package se.obmevo.cargo.system;

import java.io.Serializable;

import se.obmevo.core.SystemData;

/*********************************************************************************************************
 * Data object class for hotfolder information
 *********************************************************************************************************/
public class Hotfolder extends SystemData implements Serializable
{   
    /**
     * serialVersionUID
     */
    static final long serialVersionUID = 1;
    
    // Property keys
    public static final String PROP_FOLDER                  = "folder";
    public static final String PROP_IGNORE_FILE_SUFFIX      = "ignoreFileSuffix";
    public static final String PROP_MULTIPAGE_SEPARATOR     = "multipageSeparator";
    public static final String PROP_ACTION_SETUP_XML        = "actionSetupXML";
    
    /*******************************************************************************
     * Constructor
     *******************************************************************************/
    public Hotfolder()
    {
        super();
    }

    /*******************************************************************************
     * Constructor
     * @param iID
     * @param strFolder
     * @param fIgnoreFileSuffix
     * @param strMultiPageSeparator
     * @param strActionSetupXML
     *******************************************************************************/
    public Hotfolder(int iID, String strFolder, boolean fIgnoreFileSuffix, String strMultiPageSeparator, String strActionSetupXML)
    {
        super(iID);
        
        // Going through setFolderPath rather than writing the property directly also sets the data
        // name from the path.
        setFolderPath(strFolder);
        setActionSetupXML(strActionSetupXML);
        setIgnoreFileSuffix(fIgnoreFileSuffix);
        setMultiPageSeparator(strMultiPageSeparator);
    }
    
    public String getActionSetupXML()
    {
        return getDataProperty(Hotfolder.PROP_ACTION_SETUP_XML);
    }
    
    public String getFolderPath()
    {
        return getDataProperty(Hotfolder.PROP_FOLDER);
    }
    
    public String getMultiPageSeparator()
    {
        return getDataProperty(Hotfolder.PROP_MULTIPAGE_SEPARATOR);
    }
    
    public boolean isIgnoringFileSuffix()
    {
        // Only the exact text "true" counts, so a missing value reads as false, not as an error.
        return "true".equals(getDataProperty(Hotfolder.PROP_IGNORE_FILE_SUFFIX));
    }
    
    public void setActionSetupXML(String strXML)
    {
        // Only the action setup XML is written with true as the third argument; the path, flag and
        // separator use false.
        setDataProperty(Hotfolder.PROP_ACTION_SETUP_XML, strXML, true);
    }
    
    public void setIgnoreFileSuffix(boolean f)
    {   
        // This writes the same "true" or "false" text that isIgnoringFileSuffix compares against.
        setDataProperty(Hotfolder.PROP_IGNORE_FILE_SUFFIX, f ? "true" : "false", false);
    }
    
    public void setFolderPath(String str)
    {
        setDataProperty(Hotfolder.PROP_FOLDER, str, false);
        
        // Folder path is also used as data name
        setDataName(str);
    }
    
    public void setMultiPageSeparator(String str)
    {   
        setDataProperty(Hotfolder.PROP_MULTIPAGE_SEPARATOR, str, false);
    }
    
}
