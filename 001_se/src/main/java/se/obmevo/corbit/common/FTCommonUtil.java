/*
 * Turns small XML setup fragments into flat maps under fixed keys, and builds a prefixed name for
 * file, FTP, email and portfolio objects. The string-based parsers build a DOM through
 * LUtil.getXMLDocument, read attributes and text from the root element, and swallow every
 * exception, so a bad input yields an empty or partly filled map. The restriction parsers instead
 * read the element held by a FilterRestrictionModel through XPath and let exceptions reach the
 * caller. Several of them turn numeric codes into NumberCompare or PDFBox values, or pick a value
 * from the element's text, its value attribute or a value child. No state is shared between calls.
 */
package se.obmevo.corbit.common;

import com.pelbera.PDFBox;
import com.pelbera.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.BucketMap;
import se.obmevo.NumberCompare;
import se.obmevo.SetupMap;
import se.obmevo.TimeCompare;
import se.obmevo.corbit.common.portfolio.PortfolioAssetModel;
import se.obmevo.core.LUtil;
import se.obmevo.core.email.LEmailData;
import se.obmevo.core.ftp.LFtpFile;

/**
 * Has only static methods and no fields besides serialVersionUID, so an instance carries no state
 * of its own.
 */
public class FTCommonUtil implements Serializable
{
	private static final long serialVersionUID = 1L;

	//methods
	
	public static final String getObjectUniqueName(final Object obj)
	{
		// Null yields an empty string. Any type not matched below, String included, keeps its
		// toString result.
		String strResult = (obj == null ? "" : obj.toString());
		if (obj != null)
		{
			// The first matching instanceof branch wins and sets a type prefix, so new
			// File("a/b.txt") gives "FILE:a/b.txt".
			if (obj instanceof File)
			{
				strResult = "FILE:" + ((File)obj).getPath();
			}
			else if (obj instanceof LFtpFile)
			{
				strResult = "FTP-FILE:" + ((LFtpFile)obj).getFilePath();
			}
			else if (obj instanceof LEmailData)
			{
				try
				{
					// The email ID is read from the wrapped message. If that read throws
					// MessagingException, the object ID is used under the same "EMAIL:" prefix, so
					// an email always gets some name.
					strResult = "EMAIL:" + LEmailData.getEmailID(((LEmailData)obj).getMessage());
				}
				catch (MessagingException e)
				{
					strResult = "EMAIL:" + ((LEmailData)obj).getObjectID();
				}
			}
			else if (obj instanceof PortfolioAssetModel)
			{
				strResult = "PORTFOLIO-ASSET:" + ((PortfolioAssetModel)obj).getID();
			}
			else if (obj instanceof String)
			{
				//strings are their own unique name
			}
		}
		
		return strResult;
	}
	
	public static Map<String,String> parseBucketKeyValueSetup(Element elRoot)
	{
		// The map always gets both "key" and "value" entries, whether the setup is nested or flat.
		Map<String,String> hs = new BucketMap<String, String>();
		Element elData = null;
		try
		{
			// Looks for a bucketKeyValue child of elRoot. If the lookup throws, the stack trace is
			// printed and elData stays null.
			elData = (Element)LUtil.getXPathResult(elRoot, "./bucketKeyValue", null, XPathConstants.NODE);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (XPathExpressionException e)
		{
			e.printStackTrace();
		}
		// With no bucketKeyValue child, key and value are read straight from elRoot, so both
		// layouts work.
		if (elData == null) {elData = elRoot; }
		// getElementsByTagName searches all descendants in document order, so the first key
		// element at any depth is used.
		hs.put("key", (elData == null ? "" : LUtil.getNodeValue(elData.getElementsByTagName("key").item(0))));
		hs.put("value", (elData == null ? "" : LUtil.getNodeValue(elData.getElementsByTagName("value").item(0))));

		elData = null;
		return hs;
	}
	
	public static Map<String,Object> parseDatabaseSetup(String strXML)
	{
		// Entries are put in order inside one try block. An exception partway through returns only
		// the keys stored before it, and an unparsable string returns an empty map.
		Map<String,Object> hs = new SetupMap<String,Object>();
		Document doc = null;
		Node elRoot = null; 
		//parse setup
		try
		{
			doc = LUtil.getXMLDocument(strXML);
			// getDocumentElement returns an Element, so the casts below always hold.
			// recognitionValue, value and key come from the first matching descendant element,
			// while the other entries are root attributes.
			elRoot = doc.getDocumentElement();
			hs.put("parameterType", LUtil.getNodeAttribute(elRoot, "parameterType"));
			hs.put("recognition", LUtil.getNodeAttribute(elRoot, "recognition"));
			hs.put("recognitionValue", LUtil.getNodeValue(((Element)elRoot).getElementsByTagName("recognitionValue").item(0)));
			hs.put("type", LUtil.getNodeAttribute(elRoot, "type"));
			hs.put("dateFormat", LUtil.getNodeAttribute(elRoot, "dateFormat"));
			hs.put("value", LUtil.getNodeValue(((Element)elRoot).getElementsByTagName("value").item(0)));
			hs.put("key", LUtil.getNodeValue(((Element)elRoot).getElementsByTagName("key").item(0)));
		}
		catch (Exception e)	{}
		doc = null;
		elRoot = null;
		return hs;
	}
	
	public static Map<String,Object> parseDatabaseInputParameterSetup(String strXML)
	{
		// Reads the root's type attribute and its node value. Any exception is swallowed and
		// leaves the map empty or holding only "type".
		Map<String,Object> hs = new SetupMap<String,Object>();
		Document doc = null;
		Node elRoot = null;
		try
		{
			doc = LUtil.getXMLDocument(strXML);
			elRoot = doc.getDocumentElement();
			//input parameter
			hs.put("type", LUtil.getNodeAttribute(elRoot, "type"));
			hs.put("value", LUtil.getNodeValue(elRoot));
		}
		catch (Exception e) {}
		doc = null;
		elRoot = null;
		return hs;
	}
	
	public static Map<String,String> parseDatabaseOutputParameterSetup(String strXML)
	{
		// Stores the root's node value under "bucketID" next to the type attribute. Failures are
		// swallowed like the other string parsers.
		Map<String,String> hs = new HashMap<String,String>();
		Document doc = null;
		Node elRoot = null;
		try
		{
			doc = LUtil.getXMLDocument(strXML);
			elRoot = doc.getDocumentElement();
			//output parameters
			hs.put("type", LUtil.getNodeAttribute(elRoot, "type"));
			hs.put("bucketID", LUtil.getNodeValue(elRoot));
		}
		catch (Exception e) {}
		doc = null;
		elRoot = null;
		return hs;
	}
	
	public static Map<String,String> parseDatabaseSQLSetup(String strXML)
	{
		// Pairs the root's colID attribute with its node value, stored as "bucketID".
		Map<String,String> hs = new HashMap<String,String>();
		Document doc = null;
		Node elRoot = null;
		try
		{
			doc = LUtil.getXMLDocument(strXML);
			elRoot = doc.getDocumentElement();
			//query columns
			hs.put("colID", LUtil.getNodeAttribute(elRoot, "colID"));
			hs.put("bucketID", LUtil.getNodeValue(elRoot));
		}
		catch (Exception e) {}
		doc = null;
		elRoot = null;
		return hs;
	}
	
	public static Map<String,Object> parseKeyValueSetup(String strXML)
	{
		// kvpKey and kvpValue are found at any depth under the root, and the first match of each
		// is used.
		Map<String,Object> hs = new HashMap<String,Object>();
		Document doc = null;
		Element elRoot = null;
		try
		{
			doc = LUtil.getXMLDocument(strXML);
			elRoot = doc.getDocumentElement();
			//key/value pair
			hs.put("key", LUtil.getNodeValue(elRoot.getElementsByTagName("kvpKey").item(0)));
			hs.put("value", LUtil.getNodeValue(elRoot.getElementsByTagName("kvpValue").item(0)));
		}
		catch (Exception e) {}
		doc = null;
		elRoot = null;
		return hs;
	}
	
	public static Map<String,String> parseRestrictionBucket(FilterRestrictionModel mod) throws IOException,
																							  XPathExpressionException,
																							  IllegalArgumentException
	{
		Map<String,String> map = new HashMap<String,String>();
		Element elRoot = null;
		String strTmp = null;
		
		// Every lookup below runs against this element, so a null element from the model reaches
		// the XPath calls unchecked.
		elRoot = mod.getValue();

		//bucket type
		strTmp = (String) StringUtil.getXPathResult(elRoot, "./@bucketType", null, XPathConstants.STRING);
		// An empty or missing bucketType attribute defaults to BucketType.OBJECT. Any other text
		// is passed through BucketType.parse and stored as that constant's value.
		map.put("bucketType", strTmp == null || strTmp.length() == 0 ? BucketType.OBJECT.getValue() : BucketType.parse(strTmp).getValue());
		
		//bucket key
		map.put("key", (String)StringUtil.getXPathResult(elRoot, "./@key", null, XPathConstants.STRING));

		//compare
		map.put("compare", (String)StringUtil.getXPathResult(elRoot, "./@compare", null, XPathConstants.STRING));
		
		//case sensitivity
		map.put("caseSensitive", (String)StringUtil.getXPathResult(elRoot, "./@caseSensitive", null, XPathConstants.STRING));
		
		//value
		strTmp = (String)StringUtil.getXPathResult(elRoot, ".", null, XPathConstants.STRING);
		if (strTmp == null || strTmp.length() == 0) { strTmp = (String)StringUtil.getXPathResult(elRoot, "./@value", null, XPathConstants.STRING); }
		if (strTmp == null || strTmp.length() == 0) { strTmp = (String)StringUtil.getXPathResult(elRoot, "./value", null, XPathConstants.STRING); }
		map.put("value", strTmp);

		elRoot = null;
		strTmp = null;
		return map;
	}
	
	public static Map<String,String> parseRestrictionColorSpaceSetup(FilterRestrictionModel mod) throws IOException,
																										 XPathExpressionException,
																										 IllegalArgumentException
	{
		Map<String,String> map = new HashMap<String,String>();
		Element elRoot = null;
		
		elRoot = mod.getValue();	
		//color space
		map.put("valueID", (String) StringUtil.getXPathResult(elRoot, "./@valueID", null, XPathConstants.STRING));
		
		return map;
	}
	
	public static Map<String,String> parseRestrictionFileExists(FilterRestrictionModel mod) throws IOException,
																									   XPathExpressionException,
																									   IllegalArgumentException
	{
		Map<String,String> map = new HashMap<String,String>();
		Element elRoot = null;
		
		elRoot = mod.getValue();	
		//file path
		map.put("filePath", (String) StringUtil.getXPathResult(elRoot, ".", null, XPathConstants.STRING));
		
		elRoot = null;
		return map;
	}
	
	public static Map<String,String> parseRestrictionImageDimensionSetup(FilterRestrictionModel mod) throws IOException,
																											XPathExpressionException,
																											IllegalArgumentException
	{
		Map<String,String> map = new HashMap<String,String>();
		Element elRoot = null;
		String strTmp = null;
		
		elRoot = mod.getValue();
		//compare (width)
		strTmp = (String) StringUtil.getXPathResult(elRoot, "./@compareW", null, XPathConstants.STRING);
		if ("0".equals(strTmp)) {strTmp =   NumberCompare.NONE.getValue();}
		if ("1".equals(strTmp)) {strTmp = NumberCompare.EQUALS.getValue();}
		if ("2".equals(strTmp)) {strTmp = NumberCompare.LESS_THAN.getValue();}
		if ("3".equals(strTmp)) {strTmp = NumberCompare.MORE_THAN.getValue();}
		map.put("compareW", strTmp);
		//value (width)
		map.put("valueW", (String) StringUtil.getXPathResult(elRoot, "./@valueW", null, XPathConstants.STRING));
		//compare (height)
		strTmp = (String) StringUtil.getXPathResult(elRoot, "./@compareH", null, XPathConstants.STRING);
		if ("0".equals(strTmp)) {strTmp =   NumberCompare.NONE.getValue();}
		if ("1".equals(strTmp)) {strTmp = NumberCompare.EQUALS.getValue();}
		if ("2".equals(strTmp)) {strTmp = NumberCompare.LESS_THAN.getValue();}
		if ("3".equals(strTmp)) {strTmp = NumberCompare.MORE_THAN.getValue();}
		map.put("compareH", strTmp);
		//value (height)
		map.put("valueH", (String) StringUtil.getXPathResult(elRoot, "./@valueH", null, XPathConstants.STRING));
		
		elRoot = null;
		strTmp = null;
		return map;
	}
	
	public static Map<String,String> parseRestrictionImageResolutionSetup(FilterRestrictionModel mod) throws IOException,
																											 XPathExpressionException,
																											 IllegalArgumentException 
	{
		Map<String,String> map = new HashMap<String,String>();
		Element elRoot = null;
		String strTmp = null;
		
		elRoot = mod.getValue();
		//compare (x)
		strTmp = (String) StringUtil.getXPathResult(elRoot, "./@compareX", null, XPathConstants.STRING);
		if ("0".equals(strTmp)) {strTmp =   NumberCompare.NONE.getValue();}
		if ("1".equals(strTmp)) {strTmp = NumberCompare.EQUALS.getValue();}
		if ("2".equals(strTmp)) {strTmp = NumberCompare.LESS_THAN.getValue();}
		if ("3".equals(strTmp)) {strTmp = NumberCompare.MORE_THAN.getValue();}
		map.put("compareX", strTmp);
		//value (x)
		map.put("valueX", (String) StringUtil.getXPathResult(elRoot, "./@valueX", null, XPathConstants.STRING));
		//compare (y)
		strTmp = (String) StringUtil.getXPathResult(elRoot, "./@compareY", null, XPathConstants.STRING);
		if ("0".equals(strTmp)) {strTmp =   NumberCompare.NONE.getValue();}
		if ("1".equals(strTmp)) {strTmp = NumberCompare.EQUALS.getValue();}
		if ("2".equals(strTmp)) {strTmp = NumberCompare.LESS_THAN.getValue();}
		if ("3".equals(strTmp)) {strTmp = NumberCompare.MORE_THAN.getValue();}
		map.put("compareY", strTmp);
		//value (y)
		map.put("valueY", (String) StringUtil.getXPathResult(elRoot, "./@valueY", null, XPathConstants.STRING));
		
		elRoot = null;
		strTmp = null;
		return map;
	}
	
	public static Map<String,String> parseRestrictionIPTCSetup(FilterRestrictionModel mod) throws XPathExpressionException,
																								   IllegalArgumentException,
																								   IOException
	{
		Map<String,String> map = new HashMap<String,String>();
		Element elRoot = null;
		String strTmp = null;
		
		elRoot = mod.getValue();
		//iptc
		map.put("iptc", (String) StringUtil.getXPathResult(elRoot, "./@iptc", null, XPathConstants.STRING));
		//compare
		map.put("compare", (String) StringUtil.getXPathResult(elRoot, "./@compare", null, XPathConstants.STRING));
		//case sensitivity
		map.put("caseSensitive", (String)StringUtil.getXPathResult(elRoot, "./@caseSensitive", null, XPathConstants.STRING));
		//value
		strTmp = (String) StringUtil.getXPathResult(elRoot, "./@value", null, XPathConstants.STRING);		
		if (strTmp == null || strTmp.length() == 0) {strTmp = (String) StringUtil.getXPathResult(elRoot, "./value", null, XPathConstants.STRING);}
		if (strTmp == null || strTmp.length() == 0) {strTmp = (String) StringUtil.getXPathResult(elRoot, ".", null, XPathConstants.STRING);}
		map.put("value", strTmp);

		elRoot = null;
		strTmp = null;
		return map;
	}
	
	public static Map<String,String> parseRestrictionPDFFormatSetup(FilterRestrictionModel mod) throws XPathExpressionException,
																								   	IllegalArgumentException,
																								   	IOException
	{
		Map<String,String> map = new HashMap<String,String>();
		Element elRoot = null;
		String strTmp = null;
		
		elRoot = mod.getValue();
		//box type
		strTmp = (String) StringUtil.getXPathResult(elRoot, "./@boxType", null, XPathConstants.STRING);
		if ("0".equals(strTmp)) {strTmp =   PDFBox.MEDIA_BOX.getValue();}
		if ("1".equals(strTmp)) {strTmp =   PDFBox.CROP_BOX.getValue();}
		if ("2".equals(strTmp)) {strTmp =  PDFBox.BLEED_BOX.getValue();}
		if ("3".equals(strTmp)) {strTmp =   PDFBox.TRIM_BOX.getValue();}
		if ("4".equals(strTmp)) {strTmp =    PDFBox.ART_BOX.getValue();}
		map.put("boxType", strTmp);
		//compare (width)
		strTmp = (String) StringUtil.getXPathResult(elRoot, "./@compareWidth", null, XPathConstants.STRING);
		if ("0".equals(strTmp)) {strTmp =   NumberCompare.NONE.getValue();}
		if ("1".equals(strTmp)) {strTmp = NumberCompare.EQUALS.getValue();}
		if ("2".equals(strTmp)) {strTmp = NumberCompare.LESS_THAN.getValue();}
		if ("3".equals(strTmp)) {strTmp = NumberCompare.MORE_THAN.getValue();}
		map.put("compareWidth", strTmp);
		//value (width)
		map.put("valueWidth", (String) StringUtil.getXPathResult(elRoot, "./@valueWidth", null, XPathConstants.STRING));
		//compare (height)
		strTmp = (String) StringUtil.getXPathResult(elRoot, "./@compareHeight", null, XPathConstants.STRING);
		if ("0".equals(strTmp)) {strTmp =   NumberCompare.NONE.getValue();}
		if ("1".equals(strTmp)) {strTmp = NumberCompare.EQUALS.getValue();}
		if ("2".equals(strTmp)) {strTmp = NumberCompare.LESS_THAN.getValue();}
		if ("3".equals(strTmp)) {strTmp = NumberCompare.MORE_THAN.getValue();}
		map.put("compareHeight", strTmp);
		//value (height)
		map.put("valueHeight", (String) StringUtil.getXPathResult(elRoot, "./@valueHeight", null, XPathConstants.STRING));
		
		elRoot = null;
		strTmp = null;
		return map;
	}
	
	public static Map<String,String> parseRestrictionSizeSetup(FilterRestrictionModel mod) throws XPathExpressionException,
																								  IllegalArgumentException,
																								  IOException
	{
		Map<String,String> map = new HashMap<String,String>();
		Element elRoot = null;
		String strTmp = null;
		
		elRoot = mod.getValue();
		//compare
		map.put("compare", (String) StringUtil.getXPathResult(elRoot, "./@compare", null, XPathConstants.STRING));
		//value
		strTmp = (String) StringUtil.getXPathResult(elRoot, "./@value", null, XPathConstants.STRING);		
		if (strTmp == null || strTmp.length() == 0) {strTmp = (String) StringUtil.getXPathResult(elRoot, "./value", null, XPathConstants.STRING);}
		if (strTmp == null || strTmp.length() == 0) {strTmp = (String) StringUtil.getXPathResult(elRoot, ".", null, XPathConstants.STRING);}
		map.put("value", strTmp);
		//unit
		map.put("unit", (String) StringUtil.getXPathResult(elRoot, "./@unit", null, XPathConstants.STRING));
		//count invisible
		strTmp = (String) StringUtil.getXPathResult(elRoot, "./@countInvisible", null, XPathConstants.STRING);
		// countInvisible is put only when the attribute is non-empty. Callers can therefore tell a
		// missing setting by the absent key, whereas unit and compare are always present.
		if (strTmp != null && strTmp.length() > 0)
		{
			map.put("countInvisible", strTmp);
		}
		
		elRoot = null;
		strTmp = null;
		return map;
	}
	
	public static Map<String,String> parseRestrictionTimeSetup(FilterRestrictionModel mod) throws IOException,
																								  XPathExpressionException,
																								  IllegalArgumentException
	{
		Map<String,String> map = new HashMap<String,String>();
		String strTmp = null;
		Element elRoot = null;
		
		elRoot = mod.getValue();		
		//compare
		strTmp = (String) StringUtil.getXPathResult(elRoot, "./@compare", null, XPathConstants.STRING);
		// An empty or missing compare attribute defaults to TimeCompare.MORE_THAN, so the compare
		// entry is never empty. value and unit get no default.
		if (strTmp == null || strTmp.length() == 0) {strTmp = TimeCompare.MORE_THAN.getValue();}
		map.put("compare", strTmp);
		//value
		map.put("value", (String) StringUtil.getXPathResult(elRoot, "./@value", null, XPathConstants.STRING));
		//unit
		map.put("unit", (String) StringUtil.getXPathResult(elRoot, "./@unit", null, XPathConstants.STRING));

		strTmp = null;
		elRoot = null;
		return map;
	}
	
	public static Map<String,String> parseRestrictionXMPSetup(FilterRestrictionModel mod) throws IOException,
																								 XPathExpressionException,
																								 IllegalArgumentException
	{
		Map<String,String> map = new HashMap<String,String>();
		Element elRoot = null;
		String strTmp = null;
		
		elRoot = mod.getValue();
		//namespace
		map.put("ns", (String) StringUtil.getXPathResult(elRoot, "./@ns", null, XPathConstants.STRING));
		//property
		map.put("property", (String) StringUtil.getXPathResult(elRoot, "./@property", null, XPathConstants.STRING));
		//case sensitivity
		map.put("caseSensitive", (String) StringUtil.getXPathResult(elRoot, "./@caseSensitive", null, XPathConstants.STRING));
		//compare
		map.put("compare", (String) StringUtil.getXPathResult(elRoot, "./@compare", null, XPathConstants.STRING));
		//value
		strTmp = (String)StringUtil.getXPathResult(elRoot, "./@value", null, XPathConstants.STRING);		
		if (strTmp == null || strTmp.length() == 0) {strTmp = (String)StringUtil.getXPathResult(elRoot, "./value", null, XPathConstants.STRING);}
		if (strTmp == null || strTmp.length() == 0) {strTmp = (String)StringUtil.getXPathResult(elRoot, ".", null, XPathConstants.STRING);}
		map.put("value", strTmp);
				
		elRoot = null;
		strTmp = null;
		return map;
	}
	
	public static List<String> parseSourceList(String strXML) throws XPathExpressionException,
																		   IllegalArgumentException,
																		   IOException
	{
		// Uses "sourceItem" as the element name to collect.
		return parseSourceList(strXML, "sourceItem");
	}

	public static List<String> parseSourceList(String strXML, String strItemToList) throws IOException,
																						   XPathExpressionException,
																						   IllegalArgumentException
	{
		List<String> lstResult = new ArrayList<String>();
		Document doc = null;
		NodeList lstEntry = null;
		
		// Unlike the other string parsers, parse and XPath failures propagate here instead of
		// yielding an empty result.
		doc = LUtil.getXMLDocument(strXML);
		// "//" + strItemToList selects matching elements at any depth under the document, in
		// document order.
		lstEntry = (NodeList)LUtil.getXPathResult(doc.getDocumentElement(), "//" + strItemToList, null, XPathConstants.NODESET);
		
		final int itemCount = lstEntry.getLength();
		for (int i = 0; i < itemCount; i++)
		{
			// Each entry is that element's full string value, meaning the joined text of its
			// descendants. If no element matches, an empty list is returned.
			lstResult.add((String) LUtil.getXPathResult((Element)lstEntry.item(i), ".", null, XPathConstants.STRING));
		}

		doc = null;
		lstEntry = null;
		return lstResult;
	}

	public static Map<String,Object> parseTypeNameValueSetup(String strXML)
	{
		// Reads the root's name and type attributes and its node value. A parse failure returns an
		// empty map, and a later failure returns the entries stored before it.
		Map<String,Object> hs = new HashMap<String,Object>();
		Document doc = null;
		Node elRoot = null; 
		//parse setup
		try
		{
			doc = LUtil.getXMLDocument(strXML);
			elRoot = doc.getDocumentElement();
			hs.put("name", LUtil.getNodeAttribute(elRoot, "name"));
			hs.put("type", LUtil.getNodeAttribute(elRoot, "type"));
			hs.put("value", LUtil.getNodeValue(elRoot));
		}
		catch (Exception e)	{}
		doc = null;
		elRoot = null;
		return hs;
	}
}
