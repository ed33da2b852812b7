/*
 * Collects static helpers for passwords, file names, string splitting and XML. encodePassword
 * hides a password's characters and its two-digit length at fixed positions of a 128-character
 * random string, using the position tables at the end of the class, and decodePassword reads them
 * back from the same positions. The XML helpers parse strings into DOM documents with external
 * entities turned off, serialize nodes with indentation and evaluate XPath. xmlEscape, and the
 * entity map that the static block fills once at class load, serve both the parse error path and
 * mapToHTMLTable.
 */
package com.pelbera.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSParser;

public class StringUtil {
	// 영문 대소문자, 숫자, '-' 중에서 임의로 골라 8자리 기본 비밀번호를 생성하는 함수
	public static String createDefaultPassword() {
		// The alphabet has 63 characters: 26 lower-case, 26 upper-case, 10 digits and '-'; nextInt
		// picks each index with equal chance for each of the 8 positions.
		String strRandom = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-";
		String strRes = "";
		SecureRandom random = new SecureRandom();
		
		for(int i=0; i<8; i++) {
			strRes += (new String(new char[]{ strRandom.charAt(random.nextInt(strRandom.length())) }));
		}
		
		strRandom = null;
		
		return strRes;
	}
	
	// 가장 간단한 방식으로 비밀번호를 복호화하는 함수
	public static String decodePassword(String str) {
		int iLength = 0;
		String strRes = "";
		
		// Null or empty input yields "" without reading any position.
		if(str != null && str.length() > 0) {
			try {
				// The characters at the two PASSWORD_LENGTH_LOCATION positions are the tens and
				// units digits written by encodePassword, so '0' and '7' give 10*0+7 = 7. A
				// non-digit or a string too short for those positions throws inside the try,
				// iLength stays 0 and the result is "".
				iLength = ((10 * Integer.parseInt(new String(new char[]{ str.charAt(PASSWORD_LENGTH_LOCATION[0]) }))) + Integer.parseInt(new String(new char[]{ str.charAt(PASSWORD_LENGTH_LOCATION[1]) })));
			}
			catch(Exception e) {}
			
			// Reads the first iLength entries of PASSWORD_LOCATION in the same order
			// encodePassword wrote them.
			for(int i=0; i<iLength; i++) {
				strRes += new String(new char[]{ str.charAt(PASSWORD_LOCATION[i]) });
			}
		}
		
		return strRes;
	}
	
	// 가장 간단한 방식으로 비밀번호를 암호화하는 함수
	public static String encodePassword(String str) {
		String strRes = "";
		// Pads the length to exactly two characters: 7 becomes "07", 12 stays "12".
		String strLength = (str.length() < 10 ? "0" : "") + str.length();
		String strRandom = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-";
		
		// Starts from 128 random filler characters of the same alphabet; every password position
		// and both length positions lie below 128.
		for(int i=0; i<128; i++) {
			strRes += (new String(new char[]{ strRandom.charAt((int)(Math.random() * strRandom.length())) }));
		}

		// 임의 문자열의 정해진 위치에 비밀번호의 각 문자를 끼워 넣는다.
		for(int i=0; i<str.length(); i++) {
			// Character i of the password overwrites the filler at PASSWORD_LOCATION[i]; the table
			// has 30 entries, so a longer password runs past it and throws
			// ArrayIndexOutOfBoundsException.
			strRes = strRes.substring(0, PASSWORD_LOCATION[i]) + str.charAt(i) + strRes.substring(PASSWORD_LOCATION[i] + 1);
		}
		
		// The length digits go at two positions no PASSWORD_LOCATION entry uses, so they never
		// overwrite a password character.
		strRes = strRes.substring(0, PASSWORD_LENGTH_LOCATION[0]) + strLength.charAt(0) + strRes.substring(PASSWORD_LENGTH_LOCATION[0] + 1);
		strRes = strRes.substring(0, PASSWORD_LENGTH_LOCATION[1]) + strLength.charAt(1) + strRes.substring(PASSWORD_LENGTH_LOCATION[1] + 1);
		
		strLength = null;
		strRandom = null;
		
		return strRes;
	}
	
	// Get the extension of a file by name. Returns an empty string if no extension is found.
	public static String fileExtension(final String name) {
		// Takes the text after the last '.', so "a.tar.gz" gives "gz"; null or a name without a
		// dot gives "".
		int iIndex = (name == null ? -1 : name.lastIndexOf("."));
		
		return (iIndex == -1)?"":name.substring(iIndex + 1);
	}
	
	// Replaces characters that are problematic in file names with an underscore character (ex. on Windows)
	public static String fileNameEscape(final String str) {
		return fileNameEscape(str, false, "_", false);
	}
	
	// Replaces characters that are problematic in file names with an underscore character. In strict mode only letters, digits, '.' and '_' are kept.
	public static String fileNameEscape(final String str, boolean fStrict) {
		return fileNameEscape(str, fStrict, "_", false);
	}
	
	public static String fileNameEscape(final String str, boolean fStrict, final String strReplacement, final boolean fAllowSlash) {
		StringBuffer buf = new StringBuffer();
		// Null input is treated as empty and yields "".
		int iM = (str == null ? 0 : str.length());
		char iCh = 0;
		
		for(int i=0; i<iM; i++) {
			iCh = str.charAt(i);
			
			if(fStrict) {
				// Strict mode keeps only ASCII letters, digits, '.' and '_'; anything else,
				// non-ASCII letters included, becomes one copy of strReplacement, so "né.txt"
				// gives "n_.txt". A null replacement drops the character.
				if((iCh >= 'a' && iCh <= 'z') || (iCh >= 'A' && iCh <= 'Z') || (iCh >= '0' && iCh <= '9') || iCh == '.' || iCh == '_') {
					buf.append(iCh);
				}
				else {
					buf.append((strReplacement == null ? "" : strReplacement));
				}
			}
			else {
				// Non-strict mode replaces control characters below 32, the listed punctuation,
				// '/' unless fAllowSlash is set, U+E000 to U+F8FF, U+FFFD, characters Java treats
				// as identifier-ignorable and unassigned ones; "a:b?.txt" gives "a_b_.txt" while
				// other non-ASCII text is kept.
				if((iCh < 32) ||
					iCh == '"' || 
					iCh == '\'' || 
					iCh == '*' || 
					(! fAllowSlash && (iCh == '/')) || 
					iCh == ':' || 
					iCh == ';' || 
					iCh == '<' || 
					iCh == '>' || 
					iCh == '?' || 
					iCh == '\\' || 
					iCh == '|' ||
					// Private use area and the replacement character
					(iCh >= 57344 && iCh <= 63743) ||
					iCh == 65533 ||
					Character.isIdentifierIgnorable(iCh) ||
					! Character.isDefined(iCh)){
				    	buf.append((strReplacement == null ? "" : strReplacement)); 
				}
				else {
					buf.append(str.charAt(i));
				}
			}
		}
	
		return buf.toString();
	}
	
	// Returns the "stem" of a file by name. I.e. the filename portion before the '.'. If no extension is found, the whole file name is returned.
	public static String fileStem(String name) {
		// "a.tar.gz" gives "a.tar"; a name without a dot, null included, is returned unchanged.
		int iIndex = (name == null ? -1 : name.lastIndexOf("."));
		
		return (iIndex == -1)?name:name.substring(0, iIndex);
	}
	
	/*
	 * Replaces all problematic elements with a dash character. This is used in places where we want to store folders that may be derived from UTF-8 strings in a file system that is constrained from many non-alphanumeric characters (ex. Windows).
	 */ 
	public static String folderNameEscape(String str) {
		// Same rules as non-strict fileNameEscape, but each unsafe character becomes '-'.
		return fileNameEscape(str, false, "-", false);
	}
	
	public static String formatXML(Document doc) throws TransformerException {
		String strResult = null;
		// A new identity transformer is built on every call, so no transformer state is shared
		// between calls.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Output starts with the XML declaration, unlike the Node variant below.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		// The indent width is passed through the Apache XSLT output property; INDENT alone sets no
		// width.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","4");
		StreamResult result = new StreamResult(new StringWriter());
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);
		
		strResult = result.getWriter().toString();
		
		transformer = null;
		result = null;
		source = null;
		
		return strResult;
	}
	
	public static String formatXML(Node node) throws TransformerException {
		String strResult = null;
		
		// A null node yields "" before any transformer is built.
		if(node == null) {
			return "";
		}
		
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// The declaration is omitted, so the result can be embedded as a fragment.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","4");
		StreamResult result = new StreamResult(new StringWriter());
		DOMSource source = new DOMSource(node);
		transformer.transform(source, result);
		
		strResult = result.getWriter().toString();
		
		transformer = null;
		result = null;
		source = null;
		
		return strResult;
	}
	
	
	public static Document getEmptyDocument(String strRootTag) throws IOException {
		// Parses "<name />" namespace-aware, giving a document holding only an empty root element.
		return getXMLDocument("<" + strRootTag + " />");
	}
	
	public static String getSingleRowTextPart(String strText) {
		if(strText == null) {
			return "";
		}
		
		String strResult = strText;
		
		// Cuts at the first '\n', then at the first '\r' in what remains, so "ab\r\ncd" becomes
		// "ab\r" and then "ab".
		if(strResult.indexOf('\n') != -1) {
			strResult = strResult.substring(0, strResult.indexOf('\n'));
		}

		if(strResult.indexOf('\r') != -1) {
			strResult = strResult.substring(0, strResult.indexOf('\r'));
		}
		
		return strResult;
	}
	
	public static Document getXMLDocument(String str) throws IOException {
		return getXMLDocument(str, true);
	}
	
	public static Document getXMLDocument(String str, String strEnc) throws IOException {
		// This overload turns namespace awareness off, unlike the others that take no flag.
		return getXMLDocument(str, false, strEnc);
	}
	
	public static Document getXMLDocument(String str, boolean fNSAware) throws IOException {
		return getXMLDocument(str, fNSAware, "UTF-8");
	}
	
	public static Document getXMLDocument(String str, boolean fNSAware, String strEnc) throws IOException {
		DocumentBuilderFactory factory = null;
		DocumentBuilder docBuilder = null;
		Document doc = null;
		DOMImplementation domImpl = null;
		DOMImplementationLS ls = null;
		LSInput in = null;
		LSParser parser = null;

		// Null or empty input skips parsing and returns null.
		if(str != null && str.length() > 0) {
			try {
				factory = DocumentBuilderFactory.newInstance();
				factory.setIgnoringElementContentWhitespace(true);
				factory.setNamespaceAware(fNSAware);
				factory.setXIncludeAware(false);
				factory.setValidating(false);
				// External general and parameter entities are disabled here for the fallback
				// DocumentBuilder; the LS parser below gets the same two flags separately.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilder = factory.newDocumentBuilder();
			}
			catch(Throwable e) {
				throw new IOException("XML parser can not be created from " + str, e);
			}
			
			// 문자열을 지정된 인코딩의 바이트로 바꾼 뒤 LS 파서로 DOM 문서를 만든다.
			try {
				domImpl = docBuilder.getDOMImplementation();
				ls = (DOMImplementationLS) domImpl.getFeature("LS", "3.0");
				in = ls.createLSInput();
				// The string is encoded as strEnc, UTF-8 when null, and parsed as bytes; an
				// unsupported encoding name throws here and falls through to the fallback.
				in.setByteStream(new ByteArrayInputStream(str.getBytes((strEnc == null ? "UTF-8" : strEnc))));
				// Synchronous mode makes parse return only once the document is complete.
				parser = ls.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS, "http://www.w3.org/2001/XMLSchema");
				parser.getDomConfig().setParameter("http://xml.org/sax/features/external-general-entities", false);
				parser.getDomConfig().setParameter("http://xml.org/sax/features/external-parameter-entities", false);
				doc = parser.parse(in);
 			}
			catch(Exception e) {
				// 정공법으로 해석이 되지 않는 XML 문서인 경우 null 문자를 공백으로 치환시켜 준다.
				try {
					// The fallback decodes and later re-encodes the bytes with the platform
					// default charset rather than strEnc.
					String strTmp = new String(str.getBytes((strEnc == null ? "UTF-8" : strEnc)));
		
					// NUL characters, which XML forbids, become spaces before the second attempt
					// through the DocumentBuilder.
					strTmp = strTmp.replace((char)0, ' ');
					doc = docBuilder.parse(new ByteArrayInputStream(strTmp.getBytes()));

				}
				catch(Throwable ex2) {
					// If the fallback also fails, the IOException carries the escaped input and
					// the first parsing error as its cause.
					throw new IOException("XML document can not be created from data: " + xmlEscape(str), e);
				}
			} 
		}
		
		factory = null;
		docBuilder = null;
		domImpl = null;
		ls = null;
		in = null;
		parser = null;
		
		return doc;
	}
	
	public static Element getXMLRootElement(String str) throws IOException {
		Document doc = getXMLDocument(str, true);
		
		// Null or empty input gives null instead of an element.
		return (doc == null ? null : doc.getDocumentElement());
	}
	
	public static Object getXPathResult(Element elRoot, String strXPath, NamespaceContext nsContext, QName returnType) throws XPathExpressionException, IllegalArgumentException {
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xpath = xpathFactory.newXPath();
		Object objResult = null;
		
		if(nsContext != null) {
			xpath.setNamespaceContext(nsContext);
		}
		
		// A null expression becomes "*", the child elements of elRoot; returnType, such as
		// XPathConstants.NODESET, fixes the type of the returned object.
		objResult = xpath.evaluate((strXPath == null ? "*" : strXPath), elRoot, returnType);

		xpathFactory = null;
		xpath = null;
		
		return objResult;
	}
	
	public static String htmlEscape(String strOld) {
		StringBuffer str = new StringBuffer();
		int iM = (strOld == null ? 0 : strOld.length());
		char iCh = 0;
		
		for(int i=0; i<iM; i++) {
			iCh = strOld.charAt(i);
			
			// Only '&', '<' and '>' are escaped; quotes pass through, so "a<b & c" becomes "a&lt;b
			// &amp; c".
			if(iCh == '&') {
				str.append("&amp;");
			}
			else if(iCh == '<') {
				str.append("&lt;");
			}
			else if(iCh == '>') {
				str.append("&gt;");
			}
			else {
				str.append(strOld.charAt(i));
			}
		}
		
		return str.toString();
	}  
	
	// Only spaces, letters, digits, '-', '.' and '_' are regarded as safe
	public static boolean isXMLAttributeSafe(String strKey) {
		boolean fError = false;
		// Null or empty input counts as safe.
		int iM = (strKey == null ? 0 : strKey.length());
		char iCh = 0;
		
		for(int i=0; i<iM; i++) {
			iCh = strKey.charAt(i);
			
			// Rejects everything below '-' except space, plus '/', ':' through '@', '[' through
			// '^', '`' and anything above 'z'.
			if(iCh != ' ' && (iCh < '-' || iCh == '/' || (iCh > '9' && iCh < 'A') || (iCh > 'Z' && iCh < '_') || iCh == '`' || iCh > 'z')) {
				fError = true;
				break;
			}
		}
		
		return !fError;
	}
	
	public static String join(Collection<?> rg, String strDelimiter) {
		StringBuffer str = new StringBuffer();
		Iterator<?> iter = (rg == null ? null : rg.iterator());
		Object objTmp = null;
		
		if(iter != null) {
			while(iter.hasNext()) {
				objTmp = iter.next();
				
				// A delimiter is added only once the buffer holds text, so [null, "a", "b"] with
				// "," gives "a,b" while ["a", null] gives "a,".
				if(str.length() > 0) {
					str.append(strDelimiter);
				}			
				
				str.append((objTmp == null ? "" : objTmp.toString()));
			}
		}
		
		iter = null;
		objTmp = null;
		
		return str.toString();
	}
	
	public static <K, V> String mapToHTMLTable(Map<K, V> hs) {
		// Rows follow the map's key iteration order; a null map still yields an empty table.
		Iterator<?> enm = (hs == null?null:hs.keySet().iterator());
		Object objKey = null;
		Object objValue = null;
		StringBuffer strResult = new StringBuffer();
		
		strResult.append("<table border=0 cellpadding=2 cellspacing=4>");
		
		if(enm != null) {
			while(enm.hasNext()) {
				strResult.append("<tr>");
				objKey = enm.next();
				objValue = hs.get(objKey);
				
				// Keys and values go through xmlEscape; a null key shows "NULL" and a null value a
				// grey italic "NULL".
				strResult.append("<th valign=top>").append((objKey == null?"NULL":xmlEscape(objKey.toString()))).append("</th>");
				strResult.append("<td valign=top>").append((objValue == null?"<font color=\"#aeaeae\"><i>NULL</i></font>":xmlEscape(objValue.toString()))).append("</td>");
				
				strResult.append("</tr>");
			}
		}

		strResult.append("</table>");
		
		objKey = null;
		enm = null;
		objValue = null;
		
		return strResult.toString();
	}
	
	public static String read(InputStream in) {
		try (Scanner s = new Scanner(in)) {
			// "\\A" matches only at the start of input, so one token is the whole stream and an
			// empty stream gives ""; closing the Scanner closes in too.
			s.useDelimiter("\\A");
			
			return s.hasNext() ? s.next() : "";
		}
	}
	
	public static List<String> separateList(String strBase, String strSep, boolean fRemoveDup, boolean fTrim) {
		if(strBase == null) {
			return new ArrayList<>();
		}
		
		String strTmp = null;
		List<String> vTmp = new ArrayList<>(); 
		int iOffset = 0;
		int iIndex = strBase.indexOf(strSep);
		
		// The separator is literal text. "a,b,,a" split on "," with fRemoveDup yields pieces "a",
		// "b", "", "a": the empty one is skipped and the repeat dropped, giving [a, b]. Emptiness
		// is checked before trimming; duplicates are compared in trimmed form when fTrim is set.
		do {
			strTmp = strBase.substring(iOffset, (iIndex == -1)?strBase.length():iIndex);
			
			if(strTmp.length() > 0) {
				if(! fRemoveDup || ! vTmp.contains((fTrim ? strTmp.trim() : strTmp))) {
					vTmp.add((fTrim ? strTmp.trim() : strTmp));
				}
			}
			
			// Past the last separator iOffset becomes the string's length and ends the loop, so a
			// trailing separator adds no piece.
			iOffset = (iIndex == -1?strBase.length():iIndex + strSep.length());
			iIndex = strBase.indexOf(strSep, iOffset);
		} while(iOffset < strBase.length());	
		
		strTmp = null;
		
		return vTmp;
	}
	
	public static List<String> separateList(String strBase, String strSep, String strAvoidSep, boolean fRemoveDup, boolean fTrim) {
		if(strBase == null) {
			return new ArrayList<>();
		}
		
		String strTmp = null;
		String strT2 = null;
		List<String> vTmp = new ArrayList<>(); 
		int iOffset = 0;
		int iIndex = strBase.indexOf(strSep);
		
		do {
			strTmp = strBase.substring(iOffset, (iIndex == -1)?strBase.length():iIndex);
			
			// Skip a separator that is part of strAvoidSep and look for the next one
			if(strAvoidSep != null && ! strAvoidSep.isEmpty()) {
				// When piece plus separator ends with strAvoidSep, that separator counts as text:
				// iIndex moves to the next one while iOffset stays, and continue re-tests the loop
				// condition, so the next piece spans both. Splitting a\,b,c on "," avoiding "\,"
				// gives [a\,b, c], escape kept.
				if(iIndex != -1 && strTmp.length() + strSep.length() >= strAvoidSep.length() && (strT2 = new StringBuilder(strTmp).append(strSep).toString()).substring(strT2.length() - strAvoidSep.length()).equals(strAvoidSep)) {
					iIndex = strBase.indexOf(strSep, iIndex + strSep.length());
					
					continue;
				}
			}
			
			if(strTmp.length() > 0) {
				if(! fRemoveDup || ! vTmp.contains((fTrim ? strTmp.trim() : strTmp))) {
					vTmp.add((fTrim ? strTmp.trim() : strTmp));
				}
			}
			
			iOffset = (iIndex == -1?strBase.length():iIndex + strSep.length());
			iIndex = strBase.indexOf(strSep, iOffset);
		} while(iOffset < strBase.length());	
		
		strTmp = null;
		strT2 = null;
		
		return vTmp;
	}
	
	public final static String slashify(String str) {
		// Every backslash becomes '/', so "a\b" gives "a/b".
		return str.replaceAll("[\\\\]", "/");
	}
	
	public static String strip(String strOld) {
		return strip(strOld, "_");
	}
	
	public static String strip(String strOld, String strReplacement) {
		StringBuffer str = new StringBuffer();
		int iM = (strOld == null ? 0 : strOld.length());
		char iCh = 0;
		
		for(int i=0; i<iM; i++) {
			iCh = strOld.charAt(i);
			
			// Check character validity
			if(iCh < '-' || iCh == '/' || (iCh > '9' && iCh < 'A') || (iCh > 'Z' && iCh < '_') || iCh == '`' || iCh > 'z') {
				// Keeps '-', '.', digits, ASCII letters and '_'; each other character, space
				// included, becomes strReplacement, so "a b!" gives "a_b_".
				str.append(strReplacement);
			}
			else {
				str.append(strOld.charAt(i));
			}
		}
		
		return str.toString();
	}
	
	public static String xmlEscape(final String str) {
		StringBuffer buf = new StringBuffer();
		char ch;

		for(int i=0; i<str.length(); i++) {
			ch = str.charAt(i);

			// The char is boxed to Integer to match the map keys; only the five characters of
			// rgEntityXML change, so "a<'b" gives "a&lt;&apos;b".
			if(XML_ENTITIES.containsKey(new Integer(ch))) {
				buf.append("&");
				buf.append(XML_ENTITIES.get(new Integer(ch)));
				buf.append(";");
			}
			else {
				buf.append(ch);
			}
		}

		return buf.toString();    
	}
	
	/**
	 * Pairs of entity name and character code.
	 */
	private static final Object[][] rgEntityXML = {
		{ "apos", 39 },
		{ "quot", 34 },
		{ "amp",	38 },
		{ "lt",		60 },
		{ "gt",		62 }
	};

	/**
	 * Keyed by character code, the direction xmlEscape looks up; filled by the static block.
	 */
	private static Map<Integer, String> XML_ENTITIES = new HashMap<Integer, String>();
	
	/**
	 * Thirty distinct positions, all below 128 and none equal to a PASSWORD_LENGTH_LOCATION entry;
	 * entry i is where password character i is stored, so the table size caps the password length.
	 */
	private static final int[] PASSWORD_LOCATION = new int[] { 3, 45, 32, 87, 44, 19, 54, 6, 77, 12, 82, 30, 31, 26, 85, 108, 4, 63, 107, 122, 83, 49, 100, 111, 109, 52, 99, 66, 58, 37 };
	/**
	 * Positions of the tens and units digits of the password length.
	 */
	private static final int[] PASSWORD_LENGTH_LOCATION = new int[] { 80, 120 };
	
	static {
		// Static initializers run in textual order, so rgEntityXML and XML_ENTITIES both exist
		// before this block fills the map.
		for(int i = 0; i < rgEntityXML.length; i++) {
			XML_ENTITIES.put(((Integer)rgEntityXML[i][1]), (String)rgEntityXML[i][0]);
		}
	}
}
