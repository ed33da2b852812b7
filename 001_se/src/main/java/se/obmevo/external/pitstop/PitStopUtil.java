/*
 * Builds and parses the small XML setup fragments used by the pitstop actions: certification
 * setup, mutator action lists and variable-set rows. It also holds a table of setup values keyed
 * by major version. Each builder has a parser that reads the same shape back: getActionXML writes
 * the mutatorPath children that parseActionList reads, and formatPDFCertificationSetup writes the
 * type attribute and child setup that parsePDFCertificationSetup reads. The String parse overloads
 * trim the text, parse it with LUtil and pass the root element to the Element overloads. Null or
 * empty text therefore gives the same defaults as a null element. The only state is VERSION_SETUP,
 * which is filled once when the class loads.
 */
package se.obmevo.external.pitstop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.SetupMap;
import se.obmevo.core.LUtil;

public class PitStopUtil {

	/**
	 * Wraps the optional extra setup in a PitStopCertifiedPDFAction element whose type attribute
	 * is strTypeID. Both values are inserted as they are, so they must already be valid XML text.
	 * For example, type MakeUncertified with null extra setup gives an empty element that carries
	 * only that attribute.
	 */
	public static final String formatPDFCertificationSetup( String strTypeID, String strExtraSetupXML) {
		StringBuffer strXML = new StringBuffer();
		strXML.append( "<PitStopCertifiedPDFAction type=\"").append( strTypeID).append( "\">");
		if( strExtraSetupXML != null)
			strXML.append(strExtraSetupXML);
		strXML.append( "</PitStopCertifiedPDFAction>");
		return( strXML.toString());
	}
	
	/**
	 * Writes one mutatorPath element per list entry, in list order, each on its own tab-indented
	 * line, and does not escape the paths. An empty list gives only the opening and closing
	 * ActionList tags, on two lines.
	 */
	public static String getActionXML( List<String> lstAction) {
		StringBuffer strAL = new StringBuffer();
		strAL.append( "<ActionList>");
		
		for( String strPath : lstAction)
			strAL.append( "\n\t<mutatorPath>").append( strPath).append( "</mutatorPath>");
		
		strAL.append( "\n</ActionList>");
		return( strAL.toString());
	}

	/**
	 * Strips the directories and the last extension. The last forward slash wins, and a backslash
	 * is looked for only when there is no forward slash. Traced: C:\dir\file.pdf has no slash, so
	 * the backslash at index 6 leaves file.pdf, and the dot then gives file. Likewise a/b.tar.gz
	 * gives b.tar. A name with no separator and no dot comes back unchanged, and a null path
	 * throws NullPointerException.
	 */
	public static final String getNameFromPath( String strPath) {
		String strName = strPath;
		int iIndex =strName.lastIndexOf("/");
		if(iIndex == -1)
			iIndex =strName.lastIndexOf("\\");
		strName = strName.substring( iIndex+1);
		iIndex =strName.lastIndexOf(".");
		// Only a dot after the last separator can match here, because the directories were already
		// cut off.
		if(iIndex != -1)
			strName = strName.substring( 0,iIndex);
		return( strName);
	}
		
    /**
     * Null or empty text skips parsing, so the result is a map whose actionList is an empty list.
     */
    public static Map<String, Object> parseActionList(String strXML) throws IOException, 
    		XPathExpressionException, IllegalArgumentException {
    	Map<String, Object> mapSetup = new SetupMap<String, Object>();
    	Document doc = null;
    	Element elRoot = null;
    	
    	if(strXML != null && strXML.length() > 0) {
    		doc = LUtil.getXMLDocument(strXML.trim());
    		// A null document is checked here, so the Element overload receives null instead of
    		// this line throwing.
    		elRoot = (doc == null)?null:doc.getDocumentElement();
    	}

    	mapSetup = parseActionList(elRoot);
    	
    	doc = null;
    	elRoot = null;
    	return mapSetup;
	}
		
    /**
     * Always puts an actionList entry, even for a null root, so callers can read it without
     * checking that it exists.
     */
    public static Map<String, Object> parseActionList(Element elRoot) throws 
    		XPathExpressionException, IllegalArgumentException {
    	Map<String, Object> mapSetup = new SetupMap<String, Object>();
    	List<String> lstAction = new ArrayList<String>();
    	NodeList lstNode = null;
    	int iM;
		
    	if(elRoot != null) {
            // The relative path matches only direct mutatorPath children of the root, not deeper
            // ones. The string value of each match, which is its text content, becomes one list
            // entry in document order.
            lstNode = (NodeList)LUtil.getXPathResult(elRoot, "./mutatorPath", null, XPathConstants.NODESET);
    		// A null node list counts as zero matches.
    		iM = (lstNode == null)?0:lstNode.getLength();
    		for(int i=0;i<iM;i++)
    			lstAction.add((String)LUtil.getXPathResult((Element)lstNode.item(i), ".", null, XPathConstants.STRING));
    	}
        mapSetup.put("actionList", lstAction);
    	
    	lstAction = null;
    	lstNode = null;
    	
    	return mapSetup;
	}
		
    /**
     * Handles null and empty text the same way as the action list parser: the Element overload
     * receives null and returns its defaults.
     */
    public static Map<String, String> parsePDFCertificationSetup(String strXML) throws IOException, 
    		NullPointerException, XPathExpressionException, IllegalArgumentException, TransformerException {
    	Map<String, String> mapSetup = new SetupMap<String, String>();
    	Document doc = null;
    	Element elRoot = null;
    	
    	if(strXML != null && strXML.length() > 0) {
    		doc = LUtil.getXMLDocument(strXML.trim());
    		elRoot = (doc == null)?null:doc.getDocumentElement();
    	}

    	mapSetup = parsePDFCertificationSetup(elRoot);
    	
    	doc = null;
    	elRoot = null;
    	return mapSetup;
	}
		
    /**
     * The result always has exactly two keys, type and extraSetupXML.
     */
    public static Map<String, String> parsePDFCertificationSetup(Element elRoot) throws IOException, 
    		NullPointerException, XPathExpressionException, IllegalArgumentException, TransformerException {
    	Map<String, String> mapSetup = new SetupMap<String, String>();

        mapSetup.put("type", 
        		(String)((elRoot == null)?"MakeUncertified":LUtil.getXPathResult(elRoot, "./@type", null, XPathConstants.STRING)));
        // An absent or empty type attribute also falls back to MakeUncertified, so type is never
        // empty in the result.
        if(mapSetup.get("type") == null || mapSetup.get("type").length() < 1)
        	mapSetup.put("type", "MakeUncertified");

        // Serializes only the first child element of the root, which matches the single extra
        // setup written by formatPDFCertificationSetup. Later children are ignored, and a null
        // root gives an empty string.
        mapSetup.put("extraSetupXML", 
        		(elRoot == null)?"":LUtil.formatXML((Node)LUtil.getXPathResult(elRoot, "./*[1]", null, XPathConstants.NODE)));
    	
    	return mapSetup;
	}
		
    /**
     * Returns one map per row element from LUtil.getDynamicRowElements, in the order it gives
     * them. Null or empty text gives an empty list without any parsing.
     */
    public static final List<Map<String, String>> parseVariableSet(String strXML) throws NullPointerException, 
    		XPathExpressionException, IOException {
    	List<Map<String, String>> lstSetup = new ArrayList<Map<String,String>>();
    	Document doc = null;
    	Element elRoot = null;
    	List<Element> vel = null;
    	
    	if(strXML != null && strXML.length() > 0) {
    		doc = LUtil.getXMLDocument(strXML.trim());
    		elRoot = (doc == null)?null:doc.getDocumentElement();

    		vel = LUtil.getDynamicRowElements(elRoot);
    		for(Element elTmp : vel)
    			lstSetup.add(parseVariableRow(elTmp));
    	}
    	
    	doc = null;
    	elRoot = null;
    	vel = null;
    	return lstSetup;
	}
		
    /**
     * Reads name, type and value from the first child element of the row, not from the row itself,
     * so that child must hold all three. A null row gives three empty strings. Unlike the other
     * parsers, this one returns a plain HashMap.
     */
    public static final Map<String, String> parseVariableRow(Element elRoot) throws NullPointerException, 
    		XPathExpressionException {
    	Map<String, String> mapSetup = new HashMap<String, String>();
		mapSetup.put("name", (String)((elRoot == null)?"":LUtil.getXPathResult(elRoot, "./*[1]/name", null,XPathConstants.STRING)));
		mapSetup.put("type", (String)((elRoot == null)?"":LUtil.getXPathResult(elRoot, "./*[1]/type", null,XPathConstants.STRING)));
		mapSetup.put("value", (String)((elRoot == null)?"":LUtil.getXPathResult(elRoot, "./*[1]/value", null,XPathConstants.STRING)));
    	
    	return mapSetup;
    }

    /*
     * VERSION_SETUP
     * 
     * Define PitStop Server versioning
     * Key is major version number as a string (e.g: "11", "12") 
     * The setup information is stored as key/value in a Map<String, String>
     * 
     * ========================== ========================== 
     * Key value                  description                 
     * ========================== ========================== 
     * nsURI                      name space for PitStop Server configuration
     * nsTaskReport               name space for PitStop Server task report file
     * nsVariableSet              name space for PitStop Server variable set
     * versioningVersion          versioning number used for the version
     * versionVariableSet         version of the variable set
     * variableSetSourceVersion   source version of the variable set
     * variableSetOperatorVersion operator version of the variable set
    */
    public static Map<String, Map<String,String>> VERSION_SETUP;
    static {
    	// Each version gets a fresh map. If one map were reused, every key would point to the same
    	// map and all versions would show the last version's values.
    	Map<String, String> hsTmp = null;

    	// Holds five entries, keyed 9 through 13, and the map is public and mutable. Versions 9 to
    	// 11 leave the variable-set namespace and version keys empty, while 12 and 13 fill them
    	// in.
    	VERSION_SETUP = new HashMap<String, Map<String, String>>();
    	
    	// Version 9
    	hsTmp = new HashMap<String, String>();
    	hsTmp.put("nsURI", "http://www.enfocus.com/2009/PitStopServerCLI_Configuration");
    	hsTmp.put("nsTaskReport", "http://www.enfocus.com/2009/PitStopServerCLI_TaskReport");
    	hsTmp.put("nsVariableSet", "");
    	hsTmp.put("versionVariableSet", "");
    	hsTmp.put("variableSetSourceVersion", "");
    	hsTmp.put("variableSetOperatorVersion", "");
    	hsTmp.put("versioningVersion", "1");
    	// Keys are the major version as a string, so a lookup must use "9", not an integer or
    	// "9.0".
    	VERSION_SETUP.put("9", hsTmp);
    	
    	// Version 10
    	hsTmp = new HashMap<String, String>();
    	hsTmp.put("nsURI", "http://www.enfocus.com/2010/PitStopServerCLI_Configuration");
    	hsTmp.put("nsTaskReport", "http://www.enfocus.com/2009/PitStopServerCLI_TaskReport");
    	hsTmp.put("nsVariableSet", "");
    	hsTmp.put("versionVariableSet", "");
    	hsTmp.put("variableSetSourceVersion", "");
    	hsTmp.put("variableSetOperatorVersion", "");
    	hsTmp.put("versioningVersion", "2");
    	VERSION_SETUP.put("10", hsTmp);

    	// Version 11
    	hsTmp = new HashMap<String, String>();
    	hsTmp.put("nsURI", "http://www.enfocus.com/2011/PitStopServerCLI_Configuration.xsd");
    	hsTmp.put("nsTaskReport", "http://www.enfocus.com/2010.3/PitStopServerCLI_TaskReport.xsd");
    	hsTmp.put("nsVariableSet", "");
    	hsTmp.put("versionVariableSet", "");
    	hsTmp.put("variableSetSourceVersion", "");
    	hsTmp.put("variableSetOperatorVersion", "");
    	hsTmp.put("versioningVersion", "5");
    	VERSION_SETUP.put("11", hsTmp);
    	
    	// Version 12
    	hsTmp = new HashMap<String, String>();
    	hsTmp.put("nsURI", "http://www.enfocus.com/2012/PitStopServerCLI_Configuration.xsd");
    	hsTmp.put("nsTaskReport", "http://www.enfocus.com/2010.3/PitStopServerCLI_TaskReport.xsd");
    	hsTmp.put("nsVariableSet", "http://www.enfocus.com/2012/EnfocusVariableSet");
    	hsTmp.put("versionVariableSet", "1");
    	hsTmp.put("variableSetSourceVersion", "1");
    	hsTmp.put("variableSetOperatorVersion", "2");
    	// versioningVersion does not follow the major version: in order the entries hold 1, 2, 5,
    	// 6 and 8.
    	hsTmp.put("versioningVersion", "6");
    	VERSION_SETUP.put("12", hsTmp);

    	// Version 13
    	hsTmp = new HashMap<String, String>();
    	hsTmp.put("nsURI", "http://www.enfocus.com/PitStop/13/PitStopServerCLI_Configuration.xsd");
    	hsTmp.put("nsTaskReport", "http://www.enfocus.com/PitStop/13/PitStopServerCLI_TaskReport.xsd");
    	hsTmp.put("nsVariableSet", "http://www.enfocus.com/2012/EnfocusVariableSet");
    	hsTmp.put("versionVariableSet", "1");
    	hsTmp.put("variableSetSourceVersion", "1");
    	hsTmp.put("variableSetOperatorVersion", "2");
    	hsTmp.put("versioningVersion", "8");
    	VERSION_SETUP.put("13", hsTmp);
   	
    	hsTmp = null;
    }
}
