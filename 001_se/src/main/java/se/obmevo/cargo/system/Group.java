/*
 * Group stores a group's settings as string data properties in the SystemData base, through getter
 * and setter pairs keyed by the PROP_ constants. Flags are stored as "true" or "false", and
 * integer IDs are stored as decimal text. Two deprecated integer lists are parsed on first read
 * and cached in transient fields, and their setters clear the cache so the next read reparses.
 * getRestrictionXML returns the stored restriction XML when it exists. Otherwise it builds a
 * dynamicDataList document from the deprecated staff view restriction, job status, file status and
 * profile properties. toString returns the data name.
 */
package se.obmevo.cargo.system;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.cargo.CargoUtil;
import se.obmevo.core.LUtil;
import se.obmevo.core.SystemData;

/*********************************************************************************************************
 * Data object class for group information
 *********************************************************************************************************/
public class Group extends SystemData implements Serializable
{   
    /**
     * serialVersionUID
     */
    static final long serialVersionUID = 1;
    
    // Property keys
    public static final String PROP_PARENT_ID                   = "parentID";
    /**
     * Each key names one entry in the inherited data properties. The XML and list values are
     * written with true as the third setDataProperty argument, while the flags and IDs are written
     * with false.
     */
    public static final String PROP_DISPATCH_FILE_PROFILE_ID    = "dispatchFileProfileID";
    public static final String PROP_GRID_VIEW_ENABLED           = "gridViewEnabled";
    public static final String PROP_DELETE_ENABLED              = "deleteEnabled";
    public static final String PROP_DELETE_CONNECT_JOB_ENABLED  = "deleteConnectJobEnabled";
    public static final String PROP_FILTER_ACTION_SETUP_XML     = "filterActionSetupXML";
    public static final String PROP_STAFF_DEFAULT_INPUT         = "staffDefaultInput";
    public static final String PROP_DEFAULT_COLUMN_JOB          = "defaultColumnJob";
    public static final String PROP_DEFAULT_COLUMN_FILE         = "defaultColumnFile";
    public static final String PROP_GROUP_ACTIONS               = "groupActions";
    public static final String PROP_RESTRICTION_XML             = "restrictionXML";
    public static final String PROP_DETAIL_VIEW_XML             = "detailViewXML";
    
    // Deprecated property keys
    public static final String DEPRECATED_PROP_STAFF_VIEW_RESTRICTION   = "staffViewRestriction";
    /**
     * getRestrictionXML still reads the staff view restriction, job status, file status and
     * profile keys, but only when no restrictionXML is stored; hiddenMetadata is read only by
     * getHiddenMetadata.
     */
    public static final String DEPRECATED_PROP_JOB_STATUS               = "jobStatus";
    public static final String DEPRECATED_PROP_FILE_STATUS              = "fileStatus";
    public static final String DEPRECATED_PROP_PROFILE                  = "profile";
    public static final String DEPRECATED_PROP_HIDDEN_METADATA          = "hiddenMetadata";
    
    // Cached lists parsed from the data properties
    private transient List<Integer> mlstHiddenMetadata;
    /**
     * Because both caches are transient, they are null after deserialization, and the next getter
     * rebuilds them from the data properties.
     */
    private transient List<Integer> mlstGroupAction;
    
    /*******************************************************************************
     * Constructor
     *******************************************************************************/
    public Group()
    {
        super();
    }

    /*******************************************************************************
     * Constructor
     * @param iID
     *******************************************************************************/
    public Group(int iID)
    {
        super(iID);
    }
    
    public String getDetailViewXML()
    {
        return getDataProperty(Group.PROP_DETAIL_VIEW_XML);
    }
    
    public String getFilterActionSetupXML()
    {
        // Unlike the other getters, this one uses getProperty with an empty-string default rather
        // than getDataProperty.
        return getProperty(Group.PROP_FILTER_ACTION_SETUP_XML, "");
    }
    
    @Deprecated
    public List<Integer> getGroupActions()
    {
        // The list is parsed only while the cache is null, and setGroupActions resets it. If
        // parsing throws, the trace is printed, the field stays null and null is returned, so the
        // parse is tried again on the next call.
        if (mlstGroupAction == null)
        {
            try
            {
                mlstGroupAction = CargoUtil.parseListInteger(getDataProperty(Group.PROP_GROUP_ACTIONS));
            } 
            catch (XPathExpressionException | IllegalArgumentException | IOException e)
            {
                e.printStackTrace();
            }
        }
        
        return mlstGroupAction;
    }
    
    public int getGroupDispatchFileProfileID()
    {
        try
        {
            // Any failure gives -1, including a missing property, because Integer.parseInt rejects
            // null: "12" gives 12, while absent or "abc" gives -1.
            return Integer.parseInt(getDataProperty(Group.PROP_DISPATCH_FILE_PROFILE_ID));
        }
        catch(Exception e)
        {
            
            return -1;
        }
    }
    
    public int getGroupParentID()
    {
        try
        {
            // Same rule as the dispatch profile ID, so a stored -1 and a missing or unparseable
            // value cannot be told apart.
            return Integer.parseInt(getDataProperty(Group.PROP_PARENT_ID));
        }
        catch(Exception e)
        {
            
            return -1;
        }
    }
    
    public String getGroupResultColFileXML()
    {
        return getDataProperty(Group.PROP_DEFAULT_COLUMN_FILE);
    }
    
    public String getGroupResultColJobXML()
    {
        return getDataProperty(Group.PROP_DEFAULT_COLUMN_JOB);
    }
    
    public String getGroupStaffDefaultInput()
    {
        return getDataProperty(Group.PROP_STAFF_DEFAULT_INPUT);
    }
    
    @Deprecated
    public List<Integer> getHiddenMetadata()
    {
        // This uses the same lazy parse as getGroupActions; setHiddenMetadata resets the cache,
        // and a failed parse leaves null and is retried on the next call.
        if (mlstHiddenMetadata == null)
        {
            try
            {
                mlstHiddenMetadata = CargoUtil.parseListInteger(getDataProperty(Group.DEPRECATED_PROP_HIDDEN_METADATA));
            } 
            catch (XPathExpressionException | IllegalArgumentException | IOException e)
            {
                e.printStackTrace();
            }
        }
        
        return mlstHiddenMetadata;
    }
    
    public String getRestrictionXML()
    {
        // A stored value wins, even an empty string. The conversion below runs only when the
        // property is null, and its result is never stored, so it is rebuilt on every such call.
        String strXML = getDataProperty(Group.PROP_RESTRICTION_XML);
        
        if ( strXML == null )
        {
            strXML = "<dynamicDataList>";
            
            String strPrefix = null;
            String strXMLTmp = null;
            Element elTmp = null;
            List<Map<String, String>> lstSubData = null;
            // A non-empty legacy fragment is wrapped in a root element so parseRestrictionData
            // sees one document, while null or empty text is passed on unwrapped.
            String strTmp = getDataProperty(Group.DEPRECATED_PROP_STAFF_VIEW_RESTRICTION);
            
            if ( strTmp != null && strTmp.length() > 0 )
                strTmp = new StringBuilder("<root>").append(strTmp).append("</root>").toString();
            
            List<Map<String, String>> lstDataTmp = null;
            try
            {
                lstDataTmp = LUtil.parseRestrictionData(strTmp);
            } 
            catch (XPathExpressionException | IllegalArgumentException e1)
            {
                e1.printStackTrace();
                // On a parse failure the list is set to empty, so no metadata rows are added, but
                // the status and profile sections below still run.
                lstDataTmp = Collections.emptyList();
            }
            
            // If parseRestrictionData threw, lstDataTmp is an empty list here and the loop adds
            // no rows.
            for ( Map<String, String> mapTmp : lstDataTmp )
            {
                if ( mapTmp.containsKey("id") )
                {
                    // strClose collects the closing tags for the property elements opened so far,
                    // so the catch can append them after a failure part way through.
                    String strClose = "";
                    strXML += "\n\t<dynamicRow invert=\"false\" >";
                    
                    try 
                    {
                        // An id of exactly "jobMeta" gives the prefix "job", and any other id
                        // gives "file". For example, a jobMeta entry yields jobProperty,
                        // jobPropertyID and jobMetaList.
                        if ( "jobMeta".equals(mapTmp.get("id")) )
                            strPrefix = "job";
                        else
                            strPrefix = "file";
                        
                        strXML += "\n\t\t<cargoSearchSetup type=\""+strPrefix+"Property\" >";
                        
                        strXML += "\n\t\t\t<dynamicRow invert=\"false\" >";
                        
                        // The value is a small XML document for one metadata field: its id child
                        // becomes the PropertyID, and its prefixed MetaList child holds the
                        // values.
                        strXMLTmp = mapTmp.get("value");
                        
                        //element for metadata field
                        elTmp = LUtil.getXMLDocument(strXMLTmp).getDocumentElement();
                        
                        strXML += "\n\t\t\t\t<"+strPrefix+"Property>";
                        // At this point only the Property element is open, so strClose closes just
                        // that.
                        strClose = "\n\t\t\t\t</"+strPrefix+"Property>";
                        
                        strXML += "\n\t\t\t\t\t<"+strPrefix+"PropertyID><![CDATA["+LUtil.getXPathResult(elTmp, "./id", null, XPathConstants.STRING)+"]]></"+strPrefix+"PropertyID>";
                        
                        strXML += "\n\t\t\t\t\t<"+strPrefix+"PropertyValueList>";
                        strXML += "\n\t\t\t\t\t\t<dynamicDataList>";
                        // The new closers are prepended so that the inner lists close before the
                        // Property element.
                        strClose = "\n\t\t\t\t\t\t</dynamicDataList>\n\t\t\t\t\t</"+strPrefix+"PropertyValueList>" + strClose;
                        
                        // The MetaList element is formatted back to text and wrapped in r2 so
                        // parseRestrictionData can split it into one map per value; each map's
                        // value is parsed again below.
                        lstSubData = LUtil.parseRestrictionData(
                                new StringBuilder("<r2>")
                                .append(LUtil.formatXML((Element)LUtil.getXPathResult(
                                        elTmp, "./"+strPrefix+"MetaList", null, XPathConstants.NODE)))
                                .append("</r2>").toString());
                        
                        //metadata value data
                        for ( Map<String, String> mapSub : lstSubData )
                        {
                            elTmp = LUtil.getXMLDocument(mapSub.get("value")).getDocumentElement();
                            
                            strXML += "\n\t\t\t\t\t\t\t<dynamicRow>";
                            
                            // The comparison attribute goes through CargoUtil.convertComparison,
                            // and the string value of the whole value document, read with the
                            // XPath "/", goes into the CDATA section.
                            strXML += "\n\t\t\t\t\t\t\t\t<propertyValue comparison=\""+CargoUtil.convertComparison((String)LUtil.getXPathResult(elTmp, "./@comparison", null, XPathConstants.STRING))+"\" ><![CDATA["+LUtil.getXPathResult(elTmp, "/", null, XPathConstants.STRING)+"]]></propertyValue>";
                            
                            strXML += "\n\t\t\t\t\t\t\t</dynamicRow>";
                        }
                        
                        strXML += "\n\t\t\t\t\t\t</dynamicDataList>";
                        strXML += "\n\t\t\t\t\t</"+strPrefix+"PropertyValueList>";
                        
                        strXML += "\n\t\t\t\t</"+strPrefix+"Property>";
                    } 
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                        strXML += strClose;
                    }
                    
                    strXML += "\n\t\t\t</dynamicRow>";
                    strXML += "\n\t\t</cargoSearchSetup>";
                    strXML += "\n\t</dynamicRow>";
                }
            }
            
            List<Integer> lstTmp = null;
            
            try
            {   
                lstTmp = CargoUtil.parseListInteger(getDataProperty(Group.DEPRECATED_PROP_JOB_STATUS));
                
                //include empty job status (-1), no need to add it
                if ( (lstTmp.size() != 1 || lstTmp.get(0) != -1) && lstTmp.size() > 0 )
                {
                    strXML += "\n\t<dynamicRow invert=\"false\" >";
                    strXML += "\n\t\t<cargoSearchSetup type=\"jobStatus\" >";
                    
                    strXML += "\n\t\t\t<dynamicRow invert=\"false\" >";
                    
                    strXML += "\n\t\t\t\t<jobStatusList>";
                    
                    strXML += "\n\t\t\t\t\t<dynamicDataList>";
                    
                    for ( int iTmp : lstTmp )
                    {
                        strXML += "\n\t\t\t\t\t\t<dynamicRow invert=\"false\" >";
                        strXML += "\n\t\t\t\t\t\t\t<jobStatus id=\""+iTmp+"\" />";
                        strXML += "\n\t\t\t\t\t\t</dynamicRow>";
                    }
                    
                    strXML += "\n\t\t\t\t\t</dynamicDataList>";
                    strXML += "\n\t\t\t\t</jobStatusList>";
                    
                    strXML += "\n\t\t\t</dynamicRow>";
                    
                    strXML += "\n\t\t</cargoSearchSetup>";
                    strXML += "\n\t</dynamicRow>";
                }
            } 
            catch (Exception e2)
            {
                // A parse failure skips only the job status section, and the file status and
                // profile steps still run.
                e2.printStackTrace();
            }
            
            try
            {
                lstTmp = CargoUtil.parseListInteger(getDataProperty(Group.DEPRECATED_PROP_FILE_STATUS));
                
                //include empty file status (-1), no need to add it
                if ( (lstTmp.size() != 1 || lstTmp.get(0) != -1) && lstTmp.size() > 0 )
                {
                    strXML += "\n\t<dynamicRow invert=\"false\" >";
                    strXML += "\n\t\t<cargoSearchSetup type=\"fileStatus\" >";
                    
                    strXML += "\n\t\t\t<dynamicRow invert=\"false\" >";
                    
                    strXML += "\n\t\t\t\t<fileStatusList>";
                    
                    strXML += "\n\t\t\t\t\t<dynamicDataList>";
                    
                    for ( int iTmp : lstTmp )
                    {
                        strXML += "\n\t\t\t\t\t\t<dynamicRow invert=\"false\" >";
                        strXML += "\n\t\t\t\t\t\t\t<fileStatus id=\""+iTmp+"\" />";
                        strXML += "\n\t\t\t\t\t\t</dynamicRow>";
                    }
                    
                    strXML += "\n\t\t\t\t\t</dynamicDataList>";
                    strXML += "\n\t\t\t\t</fileStatusList>";
                    
                    strXML += "\n\t\t\t</dynamicRow>";
                    
                    strXML += "\n\t\t</cargoSearchSetup>";
                    strXML += "\n\t</dynamicRow>";
                }
            } 
            catch (Exception e2)
            {
                e2.printStackTrace();
            }
            
            try
            {
                lstTmp = CargoUtil.parseListInteger(getDataProperty(Group.DEPRECATED_PROP_PROFILE));
                
                // The profile section has no emptiness test, so it is written whenever parsing
                // succeeds. For example, [4, 7] gives the macroText "4,7".
                strXML += "\n\t<dynamicRow invert=\"false\" >";
                strXML += "\n\t\t<cargoSearchSetup type=\"profileID\" >";
                
                strXML += "\n\t\t\t<dynamicRow invert=\"false\" >";
                
                strXML += "\n\t\t\t\t<macroText><![CDATA["+LUtil.join(lstTmp, ",")+"]]></macroText>";
                
                strXML += "\n\t\t\t</dynamicRow>";
                strXML += "\n\t\t</cargoSearchSetup>";
                strXML += "\n\t</dynamicRow>";
            } 
            catch (Exception e2)
            {
                e2.printStackTrace();
            }
            
            strXML += "\n</dynamicDataList>";
            
            strPrefix = null;
            strXMLTmp = null;
            elTmp = null;
            strTmp = null;
            lstSubData = null;
            lstDataTmp = null;
            lstTmp = null;
            
            return strXML;
        }
        
        return strXML;
    }
    
    public boolean isDeleteConnectJobEnabled()
    {
        // Only the exact text "true" counts, so a missing value, "TRUE" or "yes" all read as
        // false. The same rule holds for the next two getters.
        return "true".equals(getDataProperty(Group.PROP_DELETE_CONNECT_JOB_ENABLED));
    }
    
    public boolean isDeleteEnabled()
    {
        return "true".equals(getDataProperty(Group.PROP_DELETE_ENABLED));
    }
    
    public boolean isGridViewEnabled()
    {
        return "true".equals(getDataProperty(Group.PROP_GRID_VIEW_ENABLED));
    }
    
    public void setDeleteConnectJobEnabled(boolean fDeleteConnectJobEnabled)
    {   
        // This writes the same "true" or "false" text that isDeleteConnectJobEnabled compares
        // against.
        setDataProperty(Group.PROP_DELETE_CONNECT_JOB_ENABLED, fDeleteConnectJobEnabled ? "true" : "false", false);
    }
    
    public void setDeleteEnabled(boolean fDeleteEnabled)
    {   
        setDataProperty(Group.PROP_DELETE_ENABLED, fDeleteEnabled ? "true" : "false", false);
    }
    
    public void setDetailViewXML(String strXML)
    {
        setDataProperty(Group.PROP_DETAIL_VIEW_XML, strXML, true);
    }
    
    public void setFilterActionSetupXML(String strXML)
    {
        setDataProperty(Group.PROP_FILTER_ACTION_SETUP_XML, strXML, true);
    }
    
    public void setGridViewEnabled(boolean fGridViewEnabled)
    {   
        setDataProperty(Group.PROP_GRID_VIEW_ENABLED, fGridViewEnabled ? "true" : "false", false);
    }

    @Deprecated
    public void setGroupActions(List<Integer> lstData)
    {   
        // Clearing the cache first makes the next getGroupActions reparse the new stored text
        // instead of returning the old list.
        mlstGroupAction = null;
        
        // The list is stored through CargoUtil.formatList, and getGroupActions reads it back
        // through CargoUtil.parseListInteger.
        setDataProperty(Group.PROP_GROUP_ACTIONS, CargoUtil.formatList(lstData), true);
    }
    
    public void setGroupDispatchFileProfileID(int iDispatchFileProfile)
    {   
        // The ID is stored as decimal text: 42 becomes "42". Storing -1 reads back the same as no
        // value at all.
        setDataProperty(Group.PROP_DISPATCH_FILE_PROFILE_ID, ""+iDispatchFileProfile, false);
    }
    
    @Deprecated
    public void setGroupFileStatus(List<Integer> lstData)
    {
        // getRestrictionXML reads this property only while no restrictionXML is stored, and there
        // it treats a list of exactly [-1] as no file status.
        setDataProperty(Group.DEPRECATED_PROP_FILE_STATUS, CargoUtil.formatList(lstData), true);
    }
    
    @Deprecated
    public void setGroupJobStatus(List<Integer> lstData)
    {
        // This property is used only by the getRestrictionXML conversion, where an empty list or
        // exactly [-1] adds no job status section.
        setDataProperty(Group.DEPRECATED_PROP_JOB_STATUS, CargoUtil.formatList(lstData), true);
    }
    
    public void setGroupParentID(int iParentID)
    {   
        setDataProperty(Group.PROP_PARENT_ID, ""+iParentID, false);
    }
    
    @Deprecated
    public void setGroupProfiles(List<Integer> lstData)
    {
        // getRestrictionXML turns this list into a comma-joined macroText in a profileID section.
        setDataProperty(Group.DEPRECATED_PROP_PROFILE, CargoUtil.formatList(lstData), true);
    }
    
    public void setGroupResultColFileXML(String value)
    {   
        setDataProperty(Group.PROP_DEFAULT_COLUMN_FILE, value, true);
    }
    
    public void setGroupResultColJobXML(String value)
    {   
        setDataProperty(Group.PROP_DEFAULT_COLUMN_JOB, value, true);
    }
    
    public void setGroupStaffDefaultInput(String value)
    {   
        setDataProperty(Group.PROP_STAFF_DEFAULT_INPUT, value, true);
    }
    
    @Deprecated
    public void setGroupStaffViewRestriction(String value)
    {   
        // getRestrictionXML wraps this text in a root element before parsing, so the value may
        // hold several top-level elements.
        setDataProperty(Group.DEPRECATED_PROP_STAFF_VIEW_RESTRICTION, value, true);
    }

    @Deprecated
    public void setHiddenMetadata(List<Integer> lstData)
    {
        mlstHiddenMetadata = null;
        
        setDataProperty(Group.DEPRECATED_PROP_HIDDEN_METADATA, CargoUtil.formatList(lstData), true);
    }
    
    public void setRestrictionXML(String strXML)
    {
        // Once a non-null value is set, getRestrictionXML returns it as is and ignores every
        // deprecated restriction property.
        setDataProperty(Group.PROP_RESTRICTION_XML, strXML, true);
    }
    
    /*******************************************************************************
     * Returns the name
     * @see java.lang.Object#toString()
     *******************************************************************************/
    @Override
    public String toString()
    {
        // The result is the SystemData name, not any of the group properties above.
        return getDataName();
    }
}
