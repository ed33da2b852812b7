/*
 * Converts detail-view model trees to and from XML. getXML writes a detailView element carrying
 * the model's type attribute and recurses into filter and group children, each wrapped in a child
 * element inside childrenList. parseXML reads that type attribute and dispatches to the parseNode
 * helpers, which call parseXML again for each child, so both directions share the TYPE constants
 * and the childrenList/child layout. The parseDetailViewData and parseDetailViewItem methods
 * separately copy one element's attributes into maps.
 */
package se.obmevo.cargo;

import java.io.IOException;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.ParameterMap;
import se.obmevo.cargo.system.DetailViewAttachmentFilesModel;
import se.obmevo.cargo.system.DetailViewFilterModel;
import se.obmevo.cargo.system.DetailViewGeneralDataModel;
import se.obmevo.cargo.system.DetailViewGroupModel;
import se.obmevo.cargo.system.DetailViewModel;
import se.obmevo.cargo.system.DetailViewPreviewModel;
import se.obmevo.cargo.system.DetailViewSeparatorModel;
import se.obmevo.cargo.system.MetadataModel;
import se.obmevo.SetupMap;
import se.obmevo.core.LUtil;

public class DetailViewUtil {
    
    // ----------------------------------------------------------------------------------------
    // Public constants
    // ----------------------------------------------------------------------------------------

    public static final String TYPE_ATTACHMENT_FILES    = "attachmentFiles";
    /**
     * Each type string serves as a switch label in both getXML and parseXML and as the written
     * type attribute, so changing one changes the XML format in both directions.
     */
    public static final String TYPE_FILTER              = "filter";
    public static final String TYPE_GENERAL_DATA        = "generalData";
    public static final String TYPE_GROUP               = "group";
    public static final String TYPE_PREVIEW             = "preview";
    public static final String TYPE_SEPARATOR           = "separator";
    
    // ----------------------------------------------------------------------------------------
    // Public static methods
    // ----------------------------------------------------------------------------------------
    
    public static String getXML(DetailViewModel data) {
        // Builds the XML in one buffer and recurses through getXML for children, so a nested tree
        // yields nested detailView elements; attachmentFiles, preview and any unlisted type
        // produce only the opening and closing tags.
        StringBuffer str = new StringBuffer();

        str.append("<detailView type=\"").append(data.getTreeType()).append("\" >");
        
        switch(data.getTreeType())  {
            case TYPE_FILTER:
                // The filter id goes in an attribute, matching the ./filter/@id query in
                // parseNodeFilter.
                str.append("\n\t<filter id=\"").append(((DetailViewFilterModel)data).getFilterID()).append("\" />");
                str.append("\n\t<childrenList>");
                // Each child gets its own child wrapper; the parsers read back only the first
                // element inside it, which is this nested detailView.
                for(int i = 0, iM = data.getChildCount(); i < iM; i++) {
                    str.append("\n\t\t<child>");
                    str.append(getXML(data.getChildAt(i)));
                    str.append("\n\t\t</child>");
                }
                str.append("\n\t</childrenList>");
                break;

            case TYPE_GENERAL_DATA:
                // The name sits in CDATA, while the setup XML is appended raw and must be
                // well-formed for parseNodeGeneralData to find its first element again.
                str.append("\n\t<name><![CDATA[").append(((DetailViewGeneralDataModel)data).getName()).append("]]></name>");
                str.append("\n\t<setupXML>").append(((DetailViewGeneralDataModel)data).getDataSetupXML()).append("</setupXML>");
                break;
                
            case TYPE_GROUP:
                str.append("\n\t<uid>").append(((DetailViewGroupModel)data).getUID()).append("</uid>");
                str.append("\n\t<name><![CDATA[").append(((DetailViewGroupModel)data).getName()).append("]]></name>");
                str.append("\n\t<childrenList>");
                for(int i = 0, iM = data.getChildCount(); i < iM; i++) {
                    str.append("\n\t\t<child>");
                    str.append(getXML(data.getChildAt(i)));
                    str.append("\n\t\t</child>");
                }
                str.append("\n\t</childrenList>");
                break;
                
            case TYPE_PREVIEW:
                break;
                
            case TYPE_SEPARATOR:
                str.append("\n\t<title><![CDATA[").append(((DetailViewSeparatorModel)data).getTitle()).append("]]></title>");
                break;
        }
        
        str.append("\n</detailView>");
        
        return str.toString();
    }    

    public static Map<String, Object> parseDetailViewDataFileMeta(Element elRoot) throws IOException, NullPointerException, XPathExpressionException {
        Map<String, Object> mapSetup = new SetupMap<String, Object>();
        
        MetadataModel mod = CargoUtil.getMetadataWithID(
                Integer.parseInt((String)LUtil.getXPathResult(elRoot, "./fileMeta/@id", null, XPathConstants.STRING))
        );
        
        if (mod != null) {
            mapSetup.put("metadata",        mod);
            mapSetup.put("editable",        LUtil.getXPathResult(elRoot, "./fileMeta/@editable",        null, XPathConstants.STRING));
            mapSetup.put("multiline",       LUtil.getXPathResult(elRoot, "./fileMeta/@multiline",       null, XPathConstants.STRING));
            mapSetup.put("maxlinecount",    LUtil.getXPathResult(elRoot, "./fileMeta/@maxlinecount",    null, XPathConstants.STRING));
            mapSetup.put("displayAsLink",   LUtil.getXPathResult(elRoot, "./fileMeta/@displayAsLink",   null, XPathConstants.STRING));
            mapSetup.put("enableQuickView", LUtil.getXPathResult(elRoot, "./fileMeta/@enableQuickView", null, XPathConstants.STRING));
        }
            
        mod = null;
        
        return mapSetup;
    }
    
    /**
     * Same as parseDetailViewDataFileMeta but reads the jobMeta element, so both return identical
     * keys.
     */
    public static Map<String, Object> parseDetailViewDataJobMeta(Element elRoot) throws IOException, NullPointerException, XPathExpressionException {
        Map<String, Object> mapSetup = new SetupMap<String, Object>();
        
        MetadataModel mod = CargoUtil.getMetadataWithID(
                Integer.parseInt((String)LUtil.getXPathResult(elRoot, "./jobMeta/@id", null, XPathConstants.STRING))
        );
        
        if (mod != null) {
            mapSetup.put("metadata",        mod);
            mapSetup.put("editable",        LUtil.getXPathResult(elRoot, "./jobMeta/@editable",         null, XPathConstants.STRING));
            mapSetup.put("multiline",       LUtil.getXPathResult(elRoot, "./jobMeta/@multiline",        null, XPathConstants.STRING));
            mapSetup.put("maxlinecount",    LUtil.getXPathResult(elRoot, "./jobMeta/@maxlinecount",     null, XPathConstants.STRING));
            mapSetup.put("displayAsLink",   LUtil.getXPathResult(elRoot, "./jobMeta/@displayAsLink",    null, XPathConstants.STRING));
            mapSetup.put("enableQuickView", LUtil.getXPathResult(elRoot, "./jobMeta/@enableQuickView",  null, XPathConstants.STRING));
        }

        mod = null;
        
        return mapSetup;
    }
    
    /**
     * No metadata lookup here: the otherData text goes under value beside four attributes, there
     * is no editable key, and a null elRoot returns an empty map.
     */
    public static Map<String, Object> parseDetailViewDataOtherData(Element elRoot) throws IOException, NullPointerException, XPathExpressionException {
        Map<String, Object> mapSetup = new SetupMap<String, Object>();
        
        if(elRoot != null) {
            mapSetup.put("value",           LUtil.getXPathResult(elRoot, "./otherData",                 null, XPathConstants.STRING));
            mapSetup.put("multiline",       LUtil.getXPathResult(elRoot, "./otherData/@multiline",      null, XPathConstants.STRING));
            mapSetup.put("maxlinecount",    LUtil.getXPathResult(elRoot, "./otherData/@maxlinecount",   null, XPathConstants.STRING));
            mapSetup.put("displayAsLink",   LUtil.getXPathResult(elRoot, "./otherData/@displayAsLink",  null, XPathConstants.STRING));
            mapSetup.put("enableQuickView", LUtil.getXPathResult(elRoot, "./otherData/@enableQuickView",null, XPathConstants.STRING));
        }
        
        return mapSetup;
    }
    
    /**
     * When detailViewItemSetup is absent, type, label and typeSetup are all empty strings, so the
     * three keys always exist.
     */
    public static Map<String, String> parseDetailViewItem(Element elRoot) throws NullPointerException, XPathExpressionException {
        Map<String, String> hs = new ParameterMap<String, String>();
        Element elData = null;
        
        elData = (Element)LUtil.getXPathResult(elRoot, "./detailViewItemSetup",  null, XPathConstants.NODE);
        hs.put(
                "type", 
                elData == null ? "" : (String)LUtil.getXPathResult(elData, "./@type",   null, XPathConstants.STRING)
        );
        hs.put(
                "label", 
                elData == null ? "" : (String)LUtil.getXPathResult(elData, "./@label",  null, XPathConstants.STRING)
        );
        // typeSetup is the setup element's value as LUtil.getNodeValue returns it, not one of its
        // attributes.
        hs.put("typeSetup",         elData == null ? "" : LUtil.getNodeValue(elData));
        
        elData = null;
        
        return hs;
    }
    
    /**
     * Children that come back null from parseXML, such as unknown types, hidden previews or
     * emptied groups and filters, are skipped rather than added.
     */
    public static DetailViewFilterModel parseNodeFilter(Element elData, boolean fShowPreview, boolean fIgnoreEmptyGroupsAndFilters) throws 
            XPathExpressionException, IllegalArgumentException, TransformerException {
        DetailViewFilterModel mod = null;
        String strFilterID = null;
        NodeList lstChildren = null;
        DetailViewModel modChild = null;
        
        strFilterID = (String)LUtil.getXPathResult(elData, "./filter/@id", null, XPathConstants.STRING);

        mod = new DetailViewFilterModel(Integer.parseInt(strFilterID));
        
        lstChildren = (NodeList)LUtil.getXPathResult(elData, "./childrenList/child", null, XPathConstants.NODESET);
        for(int i = 0, iM = lstChildren == null ? 0 : lstChildren.getLength(); i < iM; i++) {
            modChild = parseXML((Element)LUtil.getXPathResult((Element)lstChildren.item(i), "./*[1]", null, XPathConstants.NODE), fShowPreview, fIgnoreEmptyGroupsAndFilters);
            if(modChild != null) {
                mod.getChildren().add(modChild);
            }
        }
        
        strFilterID = null;
        lstChildren = null;
        modChild = null;
        
        // Emptiness is judged after filtering, so it cascades: with fShowPreview false and this
        // flag set, a filter whose only child is a preview ends with 0 children, returns null, and
        // its parent skips it too.
        if(fIgnoreEmptyGroupsAndFilters && mod.getChildCount() == 0) {
            return null;
        }
        else {
            return mod;
        }
    }
    
    /**
     * The setup is the first element under setupXML, turned back into a string by LUtil.formatXML
     * so getXML can append it verbatim.
     */
    public static DetailViewGeneralDataModel parseNodeGeneralData(Element elData) throws 
            XPathExpressionException, IllegalArgumentException, TransformerException {
        DetailViewGeneralDataModel mod = null;
        String strName = null;
        
        strName = (String)LUtil.getXPathResult(elData, "./name", null, XPathConstants.STRING);
        
        mod = new DetailViewGeneralDataModel(strName);
        mod.setDataSetupXML(LUtil.formatXML((Element)LUtil.getXPathResult(elData, "./setupXML/*[1]", null, XPathConstants.NODE)));
        
        strName = null;
        
        return mod;
    }
    
    /**
     * Mirrors parseNodeFilter but identifies the group by its name and uid text instead of a
     * numeric id.
     */
    public static DetailViewGroupModel parseNodeGroup(Element elData, boolean fShowPreview, boolean fIgnoreEmptyGroupsAndFilters) throws 
            XPathExpressionException, IllegalArgumentException, TransformerException {
        DetailViewGroupModel mod = null;
        String strUID = null;
        String strName = null;
        NodeList lstChildren = null;
        DetailViewModel modChild = null;
        
        strName = (String)LUtil.getXPathResult(elData, "./name", null, XPathConstants.STRING);
        strUID = (String)LUtil.getXPathResult(elData, "./uid", null, XPathConstants.STRING);
        
        mod = new DetailViewGroupModel(strName);
        mod.setUID(strUID);
        
        lstChildren = (NodeList)LUtil.getXPathResult(elData, "./childrenList/child", null, XPathConstants.NODESET);
        for(int i = 0, iM =  lstChildren == null ? 0 : lstChildren.getLength(); i < iM; i++) {
            modChild = parseXML((Element)LUtil.getXPathResult((Element)lstChildren.item(i), "./*[1]", null, XPathConstants.NODE), fShowPreview, fIgnoreEmptyGroupsAndFilters);
            if(modChild != null) {
                mod.getChildren().add(modChild);
            }
        }
        
        strName = null;
        lstChildren = null;
        modChild = null;
        
        // Same cascading rule as parseNodeFilter; without the flag an empty group is kept.
        if(fIgnoreEmptyGroupsAndFilters && mod.getChildCount() == 0) {
            return null;
        }
        else {
            return mod;
        }
    }
    
    public static DetailViewSeparatorModel parseNodeSeparator(Element elData) throws 
            XPathExpressionException, IllegalArgumentException, TransformerException {
        DetailViewSeparatorModel mod = null;
        String strTitle = null;
        
        strTitle = (String)LUtil.getXPathResult(elData, "./title", null, XPathConstants.STRING);
        
        mod = new DetailViewSeparatorModel(strTitle);
        
        strTitle = null;
        
        return mod;
    }
        
    /**
     * The defaults keep preview nodes and keep empty groups and filters.
     */
    public static DetailViewModel parseXML(Element elData) throws XPathExpressionException, IllegalArgumentException, TransformerException { 
        return parseXML(elData, true, false);
    }
    
    /**
     * Any unrecognised type returns null, as does preview when fShowPreview is false, and the tree
     * parsers treat null as a child to omit.
     */
    public static DetailViewModel parseXML(Element elData, boolean fShowPreview, boolean fIgnoreEmptyGroupsAndFilters) throws 
            XPathExpressionException, IllegalArgumentException, TransformerException {
        String strType = (String)LUtil.getXPathResult(elData, "./@type", null, XPathConstants.STRING);
        
        switch(strType) {
            case TYPE_ATTACHMENT_FILES:
                return new DetailViewAttachmentFilesModel();
                
            case TYPE_FILTER:
                return parseNodeFilter(elData, fShowPreview, fIgnoreEmptyGroupsAndFilters);
                
            case TYPE_GENERAL_DATA:
                return parseNodeGeneralData(elData);
                
            case TYPE_GROUP:
                return parseNodeGroup(elData, fShowPreview, fIgnoreEmptyGroupsAndFilters);
                
            case TYPE_PREVIEW:
                return fShowPreview ? new DetailViewPreviewModel() : null;
                
            case TYPE_SEPARATOR:
                return parseNodeSeparator(elData);
            
            default: return null;
        }
    }
}
