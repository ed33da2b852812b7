/*
 * Turns cargo call XML, given as text or as an already parsed root element, into plain string
 * maps. parse builds a single map holding the cargoParameters value, and the String overload
 * parses the text with LUtil before handing the root element to the Element overload. Each
 * parseParameters overload gets its rows from LUtil.getDynamicRows and turns every row element
 * into one map through CargoUtil.parseFilterParameter. No state is kept between calls.
 */
package se.obmevo.database;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.cargo.CargoUtil;
import se.obmevo.core.LUtil;

public class CargoCallModel
{
	// ----------------------------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------------
	// Public methods
	// ----------------------------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------------
	public static final Map<String, String> parse(String strXML) throws IOException
	{
		Map<String, String> hsSetup = new HashMap<String, String>();
				
		Document doc = null;
		Element elRoot = null;
		
		// Null or empty text skips parsing, so elRoot stays null and the result carries an empty
		// value.
		if (strXML != null && strXML.length() > 0)
		{	
			doc = LUtil.getXMLDocument(strXML.trim());
			// A document that could not be built also leaves the root null.
			elRoot = (doc == null) ? null : doc.getDocumentElement();
		}

		hsSetup = parse(elRoot);
		
		// Release resources
		doc = null;
		elRoot = null;
		
		return hsSetup;		
	}
			
	public static final Map<String, String> parse(Element elRoot)
	{
		Map<String, String> hs = new HashMap<String, String>();
		
		// Only the first cargoParameters element is read; with a null root the key is still
		// present, mapped to an empty string.
		hs.put("cargoParameters", (elRoot == null) ? "" : LUtil.getNodeValue(elRoot.getElementsByTagName("cargoParameters").item(0)));
		
		return hs;
	}
	
	public static final List<Map<String, String>> parseParameters(String strXML) throws IOException, NullPointerException, XPathExpressionException
	{
		List<Map<String, Object>> vhsRows = LUtil.getDynamicRows(strXML);
		List<Map<String, String>> vhsParameters = new ArrayList<Map<String, String>>();

		Map<String, String> hsTmp = null;
		int iM = vhsRows.size();
		
		for (int i = 0; i < iM; i++)
		{
			// Each row map must hold its element under rowElement, and the output keeps the row
			// order.
			hsTmp = CargoUtil.parseFilterParameter((Element) vhsRows.get(i).get("rowElement"));
			vhsParameters.add(hsTmp);
		}
		
		// Release resources
		vhsRows = null;
		hsTmp = null;
		
		return vhsParameters;
	}
	
	public static final List<Map<String, String>> parseParameters(Element elRoot) throws IOException, NullPointerException, XPathExpressionException
	{
		List<Map<String, Object>> vhsRows = LUtil.getDynamicRows(elRoot);
		List<Map<String, String>> vhsParameters = new ArrayList<Map<String, String>>();
		
		Map<String, String> hsTmp = null;
		int iM = vhsRows.size();
		
		for (int i = 0; i < iM; i++)
		{
			// Same per-row conversion as the String overload, starting from a parsed element.
			hsTmp = CargoUtil.parseFilterParameter((Element) vhsRows.get(i).get("rowElement"));
			vhsParameters.add(hsTmp);
		}
		
		// Release resources
		vhsRows = null;
		hsTmp = null;

		return vhsParameters;
	}
}
