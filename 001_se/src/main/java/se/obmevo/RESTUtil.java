/*
 * Turns XML text or elements into maps and parameter holders for REST calls. getHeaders and
 * getParameters parse a whole XML string through LUtil, pick out every RESTHeader or RESTParameter
 * element in the document, and read each element's key and value children and, for parameters, its
 * isFile attribute. The decodeHeader and decodeParameter methods do the same for a single element,
 * storing results under the fixed map keys "key", "value" and "isFile". No state is kept between
 * calls.
 */
package se.obmevo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.core.LUtil;

/**
 * RESTUtil
 */
public class RESTUtil
{
	/**
	 * Decode header
	 * @param elRoot The header element
	 */
	public static Map<String, String> decodeHeader(Element elRoot) throws XPathExpressionException, IllegalArgumentException
	{
		Map<String, String> mapSetup = new HashMap<String, String>();
		// The result always has the fixed entries "key" and "value", unlike getHeaders, which uses
		// each header's own key text as the map key.
		mapSetup.put("key", (String)LUtil.getXPathResult(elRoot, "./key", null, XPathConstants.STRING));
		mapSetup.put("value",(String)LUtil.getXPathResult(elRoot,  "./value", null, XPathConstants.STRING));

		return mapSetup;
	}

	
	/**
	 * Decode parameter
	 * @param strXML The XML
	 */
	public static Map<String, String> decodeParameter(final String strXML) throws IOException, XPathExpressionException, IllegalArgumentException
	{
		Document doc = null;
		Element elRoot = null;
		Map<String, String> mapSetup = null;

		// Create parameters
		doc = LUtil.getXMLDocument(strXML);
		elRoot = doc.getDocumentElement();
		// The String overload passes the document's root element to the Element overload, so the
		// root itself must be the parameter element.
		mapSetup = decodeParameter(elRoot);

		// Clean
		doc = null;
		elRoot = null;
		
		return mapSetup;
	}
	
	/**
	 * Decode parameter
	 * @param elRoot The parameter element
	 */
	public static Map<String, String> decodeParameter(final Element elRoot) throws XPathExpressionException, IllegalArgumentException
	{
		Map<String, String> mapSetup = new HashMap<String, String>();
		mapSetup.put("key", (String)LUtil.getXPathResult(elRoot, "./key", null, XPathConstants.STRING));
		mapSetup.put("value",(String)LUtil.getXPathResult(elRoot,  "./value", null, XPathConstants.STRING));
		// isFile is kept as the raw XPath string here, while getParameters turns it into a
		// boolean.
		mapSetup.put("isFile",(String)LUtil.getXPathResult(elRoot,  "./@isFile", null, XPathConstants.STRING));

		return mapSetup;
	}
	
	
	/**
	 * Get Headers
	 * 
	 * @param  strXML The XML
	 * @return A Map with all Headers
	 */
	public static Map<String, String> getHeaders(String strXML) throws IOException, XPathExpressionException, IllegalArgumentException
	{
		Map<String, String> mapHeader = new HashMap<String, String>();
		Document doc = null;
		Element elRoot = null;
		NodeList lstHeader = null;
		String strKey = null;
		String strValue = null;
		
		// Get all headers
		doc = LUtil.getXMLDocument(strXML);
		// Each step is null-guarded, so a missing document or element leaves the count at zero and
		// an empty map is returned.
		elRoot = (doc == null) ? null : doc.getDocumentElement();
		// The leading "//" searches the whole document, so RESTHeader elements are collected at
		// any depth, not only as children of the root.
		lstHeader = (elRoot == null) ? null : (NodeList)LUtil.getXPathResult(elRoot, "//RESTHeader", null, XPathConstants.NODESET);
	
		int iCount = (lstHeader == null) ? 0 : lstHeader.getLength();
		for (int i = 0; i < iCount; i++)
		{
			strKey = (String)LUtil.getXPathResult((Element)lstHeader.item(i), "./key", null, XPathConstants.STRING);
			strValue = (String)LUtil.getXPathResult((Element)lstHeader.item(i), "./value", null, XPathConstants.STRING);
			// With duplicate keys the later header replaces the earlier one, so of two headers
			// keyed "Accept" only the last value is kept.
			mapHeader.put(strKey, strValue);
		}
		
		// Clean
		doc = null;
		elRoot = null;
		lstHeader = null;
		strKey = null;
		strValue = null;
		
		return mapHeader;
	}
	

	/**
	 * Get Parameters
	 * 
	 * @param  strXML The XML
	 * @return A Map with all Parameters
	 */
	public static Map<String, RESTParameterHolder> getParameters(String strXML) throws IOException, XPathExpressionException, IllegalArgumentException
	{
		Map<String, RESTParameterHolder> mapParameter = new HashMap<String, RESTParameterHolder>();
		Document doc = null;
		Element elRoot = null;
		NodeList lstParameter = null;
		RESTParameterHolder holder = null;
		String strKey = null;
		String strValue = null;
		
		// Get all parameters
		doc = LUtil.getXMLDocument(strXML);
		elRoot = (doc == null) ? null : doc.getDocumentElement();
		lstParameter = (elRoot == null) ? null : (NodeList)LUtil.getXPathResult(elRoot, "//RESTParameter", null, XPathConstants.NODESET);
	
		int iCount = (lstParameter == null) ? 0 : lstParameter.getLength();
		for (int i = 0; i < iCount; i++)
		{
			strKey = (String)LUtil.getXPathResult((Element)lstParameter.item(i), "./key", null, XPathConstants.STRING);
			strValue = (String)LUtil.getXPathResult((Element)lstParameter.item(i), "./value", null, XPathConstants.STRING);
			holder = new RESTParameterHolder(strKey);
			holder.setValue(strValue);
			// Only the exact lowercase text "true" sets the flag; "TRUE", "1" or a null result all
			// give false.
			holder.setIsFile("true".equals(LUtil.getXPathResult((Element)lstParameter.item(i), "./@isFile", null, XPathConstants.STRING)));
			// As with headers, a later parameter with the same key replaces the earlier holder.
			mapParameter.put(strKey, holder);
		}
		
		// Clean
		doc = null;
		elRoot = null;
		lstParameter = null;
		holder = null;
		strKey = null;
		strValue = null;
		
		return mapParameter;
	}
}
