package se.obmevo.external.pdftoolbox;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.IFileItem;
import se.obmevo.IMacroParser;
import se.obmevo.LogListener;
import se.obmevo.core.LUtil;

/**
 * The properties for the extended model,
 * controlling the logic and user interfaces used by the
 * external tool.
 *
 */
//////////////////////////////////////////////////////////////////////
public abstract class CallasSetupModel 
{
    /**
     * Default constructor
     */
    public CallasSetupModel()
    {
        super();
    }
    
    /**
     * Clear all properties
     */
    //////////////////////////////////////////////////////////////////
    public void clearProperties()
    {
    	this.mhsProperty.clear();
    }

    /**
     * Decides how getXML writes a value: true writes raw markup in valueXML, false writes text
     * inside a CDATA value.
     */
    protected abstract boolean isXMLProperty(String key);
    public abstract String getResultFileSuffix();
    public abstract CallasResponse executeC(
    		CallasPDFToolbox		pdfToolbox,
    		CallasExecutor			executor,
    		IFileItem				fileSource, 
    		File					fileResultFolder,
    		IMacroParser			mp,
    		LogListener				logger)throws CallasException;

    /**
     * Get property with given key, if stored
     * 
     * @param strKey	the key
     * @return the stored object, null if not stored
     */
    //////////////////////////////////////////////////////////////////
    public String getProp(String strKey)
    {
    	// Returns null both for a missing key and for a key stored with a null value.
    	return( this.mhsProperty.containsKey(strKey) ? this.mhsProperty.get(strKey) : null);
    }
    
    /**
     * Get property with given temp key, if stored
     * 
     * @param strKey	the temp key
     * @return the stored object, null if not stored
     */
    //////////////////////////////////////////////////////////////////
    public Object getTempProp(String strKey)
    {
    	// setTempProp never stores null, so null here always means the key is absent.
    	return( this.mhsTempProperty.containsKey(strKey) ? this.mhsTempProperty.get(strKey) : null);
    }
    
    /**
     * Get all properties as XML param elements
     * 
     * @return the properties as XML
     */
    //////////////////////////////////////////////////////////////////
    public String getXML()
    {
    	StringBuffer	str 	= new StringBuffer("");
    	Iterator<String>	enm 	= null;
    	String			strKey 	= null;
    	
    	enm = this.mhsProperty.keySet().iterator();
    	while(enm.hasNext())
    	{
    		strKey = enm.next();
    		// Keys that are empty or only whitespace are skipped, so they do not survive a getXML
    		// and setXML round trip.
    		if(strKey.trim().length() < 1) continue;

    		str.append("<param>");
    		str.append("\n\t<key><![CDATA[");
    		str.append(strKey);
    		str.append("]]></key>");
    		//Store as XML or String response
			if(isXMLProperty(strKey))
			{
	    		// XML values are trimmed and written without CDATA, so they must be well-formed
	    		// markup for setXML to parse them back.
	    		str.append("\n\t<valueXML>");
	    		str.append(this.mhsProperty.get(strKey).trim());
	    		str.append("</valueXML>");
			}
			else
			{
	    		str.append("\n\t<value><![CDATA[");
	    		str.append(this.mhsProperty.get(strKey));
	    		str.append("]]></value>");
			}
    		str.append("\n</param>");
    	}
    	enm = null;
    	strKey = null;
    	
    	return(str.toString());
    }
    
    /**
     * Store property with given key and value
     * 
     * @param strKey	the key
     * @param objValue	the value
     */
    //////////////////////////////////////////////////////////////////
    public void setProp(String strKey, String objValue)
    {
    	// Null values are accepted here, unlike setTempProp; getProp then returns null for the
    	// key.
    	this.mhsProperty.put(strKey, objValue);
    }
    
    /**
     * Store property with given temp key and value
     * 
     * @param strKey	the temp key
     * @param objValue	the value
     */
    //////////////////////////////////////////////////////////////////
    public void setTempProp(String strKey, Object objValue)
    {
    	//Null not allowed
    	if(objValue == null)
    	{
    		// Storing null removes the key, so the temp map never holds null values.
    		this.mhsTempProperty.remove(strKey);
    	}
    	else
    	{
    		this.mhsTempProperty.put(strKey, objValue);
    	}
    }
    
    /**
     * Get the parameters from given XML
     */
    //////////////////////////////////////////////////////////////////
    public void setXML(String strXML)
    {
        Document	doc 				= null;
        Element		elRoot 				= null;
        NodeList 	lstParam 			= null;
        NodeList 	lstTmp 				= null;
        String 		strKey 				= null;
        String 		strValue 			= null;
        int			iParamM				= 0;

		//Clear existing properties
		clearProperties();
        
    	// Properties are already cleared at this point, so a null or unparseable string leaves the
    	// model empty instead of keeping old values.
    	try
    	{
            // Wrapped in a root element because getXML produces a sequence of param elements with
            // no single root.
            doc 				= strXML == null ? null : LUtil.getXMLDocument("<root>"+strXML+"</root>", false);
            elRoot 				= doc == null ? null : doc.getDocumentElement();
            lstParam			= elRoot == null ? null : elRoot.getElementsByTagName("param"); 

            iParamM 			= lstParam == null ? 0 : lstParam.getLength();
            for(int iParam=0; iParam<iParamM; iParam++)
            {
            	//Key
            	strKey = LUtil.getNodeValue(((Element)lstParam.item(iParam)).getElementsByTagName("key").item(0));
            	
            	//Value as string
            	lstTmp = ((Element)lstParam.item(iParam)).getElementsByTagName("value");
                // A plain value element takes precedence; valueXML is read and re-serialized only
                // when no value element exists.
                if(lstTmp != null && lstTmp.getLength() > 0)
                {
                	strValue = LUtil.getNodeValue(lstTmp.item(0));
                }
                else
                {
                	//Value as XML
                	strValue = LUtil.formatXML(((Element)lstParam.item(iParam)).getElementsByTagName("valueXML").item(0)).trim();
                }
                
                setProp(strKey, strValue);
            }
        }
        catch (Throwable e)
        {
            // Errors are only printed, and params stored before the failure stay set.
            System.err.println("Error setting XML in pdfToolboxModel: "+e.getMessage());
            e.printStackTrace();
        }
        
        doc 		= null;
        elRoot 		= null;
        lstParam 	= null;
        lstTmp 		= null;
        strKey 		= null;
        strValue 	= null;
    }
    
    //////////////////////////////////////////////////////////////////
    //	Members
    //////////////////////////////////////////////////////////////////
    protected Map<String, String> 		mhsProperty 			= new HashMap<String, String>();
    /**
     * Marked transient, so temp properties are left out if the model is serialized.
     */
    protected transient Map<String, Object> 	mhsTempProperty 		= new HashMap<String, Object>();
}
