/*
 * Static string helpers: random and position-encoded password strings, file and folder name
 * escaping, XML parsing, serialising and XPath evaluation, HTML and XML escaping, and splitting of
 * CSV, rows and delimited lists. encodePassword and decodePassword share PASSWORD_LOCATION and
 * PASSWORD_LENGTH_LOCATION, so a string made by one is read back by the other only while both
 * arrays match. The getXMLDocument overloads all end in the four-argument form, which tries a DOM
 * Level 3 LS parser first and falls back to the DocumentBuilder. xmlEscape relies on XML_ENTITIES,
 * which the static block fills at class load.
 */
package com.pelbera.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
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

public class StringUtil
{

  //==========================================================================
  // METHODS

  // create default password
  public static String createDefaultPassword()
  {
    // Each of the 8 characters is drawn uniformly by SecureRandom from this 63-character alphabet.
    String strRandom = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-";
    String strRes = "";
    SecureRandom random = new SecureRandom();
    for (int i = 0; i < 8; i++)
      strRes += new String(new char[]{strRandom.charAt(random.nextInt(strRandom.length()))});
    strRandom = null;
    return strRes;
  }


  // decode password
  public static String decodePassword(String password)
  {
    String strRes = "";
    int iLength = 0;
    if (password != null && password.length() > 0)
    {
      try 
      {
        // The length is two decimal digits, stored at positions 80 and 120. For example, '0' and
        // '7' give 0*10+7 = 7. If either is not a digit, or the string is shorter than 121
        // characters, the exception is swallowed and iLength stays 0, so the result is "".
        iLength = Integer.parseInt(new String(new char[]{password.charAt(PASSWORD_LENGTH_LOCATION[0])}))*10 + Integer.parseInt(new String(new char[]{password.charAt(PASSWORD_LENGTH_LOCATION[1])}));
      }
      catch (Exception ex)
      {}
      // Password character i is read from PASSWORD_LOCATION[i]. That array has 30 entries, so a
      // stored length above 30 throws ArrayIndexOutOfBoundsException, which is not caught here.
      for (int i = 0; i < iLength; i++)
      {
        strRes += new String(new char[]{password.charAt(PASSWORD_LOCATION[i])});
      }
    }
    return strRes;
  }


  // encode password
  public static String encodePassword(String password)
  {
    String strRes = "";
    // Pads the length to two digits, so 7 becomes "07" and 12 stays "12". The password must be
    // non-null and at most 30 characters, the size of PASSWORD_LOCATION.
    String strLength = (password.length() < 10 ? "0" : "") + password.length();
    String strRandom = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-";
    // Builds 128 filler characters. Every index in both position arrays is below 128, so each
    // write below lands inside the string.
    for (int i = 0; i < 128; i++)
      strRes += new String(new char[]{strRandom.charAt((int)(Math.random()*strRandom.length()))});
    for (int i = 0; i < password.length(); i++)
    {
      // Replaces the single filler character at PASSWORD_LOCATION[i], so the total length stays
      // 128.
      strRes = strRes.substring(0, PASSWORD_LOCATION[i])+
               password.charAt(i)+
               strRes.substring(PASSWORD_LOCATION[i]+1);
    }
    // Positions 80 and 120 are not in PASSWORD_LOCATION, so the length digits never overwrite
    // password characters.
    strRes = strRes.substring(0, PASSWORD_LENGTH_LOCATION[0])+
             strLength.charAt(0)+
             strRes.substring(PASSWORD_LENGTH_LOCATION[0]+1);
    strRes = strRes.substring(0, PASSWORD_LENGTH_LOCATION[1])+
             strLength.charAt(1)+
             strRes.substring(PASSWORD_LENGTH_LOCATION[1]+1);
    strLength = null;
    strRandom = null;
    return strRes;
  }

  // file extension
  public static String fileExtension(String name)
  {
    // Returns the text after the last dot anywhere in the string: "a.tar.gz" gives "gz" and
    // "dir.x/file" gives "x/file". A null name or a name with no dot gives "".
    int iIndex = name == null ? -1 : name.lastIndexOf(".");
    return iIndex == -1 ? "" : name.substring(iIndex+1);
  }

  // file name escape
  public static String fileNameEscape(String name)
  {
    return fileNameEscape(name, false, "_", false);
  }

  public static String fileNameEscape(String name, boolean fStrict)
  {
    return fileNameEscape(name, fStrict, "_", false);
  }

  /**
   * Strict mode keeps only ASCII letters, digits, '.' and '_'. Otherwise it rejects characters
   * below space, the listed punctuation ('/' only when fAllowSlash is false), the private-use
   * range U+E000–U+F8FF, U+FFFD, and ignorable or undefined characters. Each rejected char becomes
   * strReplacement, or is dropped if that is null. A null name gives "".
   */
  public static String fileNameEscape(String name, boolean fStrict, String strReplacement, boolean fAllowSlash)
  {
    StringBuffer buf = new StringBuffer();
    int iCh, iM = name == null ? 0 : name.length();
    for(int i=0; i<iM; i++)
    {
      iCh = name.charAt(i);
      if (fStrict)
      {
        if ((iCh >= 'a' && iCh <= 'z') ||
            (iCh >= 'A' && iCh <= 'Z') ||
            (iCh >= '0' && iCh <= '9') || 
            iCh == '.' || iCh == '_')
          buf.append((char)iCh);
        else
          buf.append(strReplacement == null ? "" : strReplacement);
      }
      else
      {
        if (iCh >= ' ' &&
            iCh != '\"' && iCh != '\'' && iCh != '*' && (fAllowSlash || iCh != '/') &&
            iCh != ':'  && iCh != ';'  && iCh != '<' && iCh != '>' &&
            iCh != '?' && iCh != '\\' && iCh != '|' &&
            (iCh < 57344 || iCh > 63743) && 
            iCh != 65533 &&
            !Character.isIdentifierIgnorable(iCh) &&
            Character.isDefined(iCh))
          buf.append(name.charAt(i));
        else
          buf.append(strReplacement == null ? "" : strReplacement);
      }
    }
    return buf.toString();
  }


  // file stem
  public static String fileStem(String name)
  {
    // Returns the text before the last dot. A null name gives null, and a name with no dot is
    // returned unchanged.
    int iIndex = name == null ? -1 : name.lastIndexOf(".");
    return iIndex == -1 ? name : name.substring(0, iIndex);
  }

  // folder name escape
  public static String folderNameEscape(String name)
  {
    // Same rules as non-strict fileNameEscape, but rejected characters become "-" instead of "_".
    return fileNameEscape(name, false, "-", false);
  }


  // format XML
  public static String formatXML(Document doc) throws TransformerException
  {
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    // Unlike the Node overload, this one keeps the XML declaration; indentation is off in both.
    transformer.setOutputProperty(OutputKeys.INDENT, "no");
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "0");

    StreamResult result = new StreamResult(new StringWriter());
    DOMSource source = new DOMSource(doc);
    transformer.transform(source, result);
    String strResult = result.getWriter().toString();
    transformer = null;
    result = null;
    source = null;
    return strResult;
  }


  // format XML
  public static String formatXML(Node node) throws TransformerException
  {
    // A null node yields "" rather than a transformer error.
    if (node == null)
      return "";
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.INDENT, "no");
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "0");

    StreamResult result = new StreamResult(new StringWriter());
    DOMSource source = new DOMSource(node);
    transformer.transform(source, result);
    String strResult = result.getWriter().toString();
    transformer = null;
    result = null;
    source = null;
    return strResult;
  }


  // get empty document
  public static Document getEmptyDocument(String strRootTag) throws IOException
  {
    // strRootTag is inserted unescaped, so a value that is not a valid element name makes parsing
    // fail with an IOException. Parsing is namespace-aware.
    return getXMLDocument("<"+strRootTag+" />");
  }


  // get single row text part
  public static String getSingleRowTextPart(String strText)
  {
    if (strText == null)
      return "";
    String strResult = strText;
    // Cuts at the first LF, then at the first CR in what remains, so "a\r\nb" and "a\rb" both give
    // "a".
    if (strResult.indexOf((char)10) != -1)
      strResult = strResult.substring(0, strResult.indexOf((char)10));
    if (strResult.indexOf((char)13) != -1)
      strResult = strResult.substring(0, strResult.indexOf((char)13));
    return strResult;
  }


  // get typical XML document
  public static Document getXMLDocument(String xml) throws IOException  
  {
    return getXMLDocument(xml, true);
  }

  // get typical XML document
  public static Document getXMLDocument(String xml, String strEnc) throws IOException  
  {
    // Passing an explicit encoding turns namespace awareness off.
    return getXMLDocument(xml, false, strEnc);
  }

  // get typical XML document
  public static Document getXMLDocument(String xml, boolean fNSAware) throws IOException  
  {
    return getXMLDocument(xml, fNSAware, "UTF-8");
  }

  public static Document getXMLDocument(String xml, boolean fNSAware, String strEnc) throws IOException  
  {
    DocumentBuilderFactory factory = null;
    DocumentBuilder docBuilder = null;
    Document doc = null;
    DOMImplementation domImpl = null;
    DOMImplementationLS ls = null;
    LSInput in = null;
    LSParser parser = null;
    // A null or empty xml returns null without creating any parser.
    if (xml != null && xml.length() > 0)
    {
      try
      {
        factory = DocumentBuilderFactory.newInstance();
        factory.setIgnoringElementContentWhitespace(true);
        factory.setNamespaceAware(fNSAware);
        factory.setXIncludeAware(false);
        // Turns off external general and parameter entities and external DTD loading, so parsing
        // never reads outside resources.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setValidating(false);
        docBuilder = factory.newDocumentBuilder();
      }
      catch(Throwable ex)
      {
        throw new IOException("XML parser can not be created from "+xml, ex);
      }
      try
      {
        domImpl = docBuilder.getDOMImplementation();
        ls = (DOMImplementationLS)domImpl.getFeature("LS", "3.0");
        in = ls.createLSInput();
        // The string is turned into bytes with strEnc. An unknown encoding throws
        // UnsupportedEncodingException, which goes to the fallback; there it fails again and
        // surfaces as the IOException below.
        in.setByteStream(new ByteArrayInputStream(xml.getBytes(strEnc == null ? "UTF-8" : strEnc)));
        // The factory features govern only docBuilder, so the same three features are set on the
        // LS parser's own configuration. A parameter it does not recognise throws a DOMException,
        // which sends control to the fallback.
        parser = ls.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS, "http://www.w3.org/2001/XMLSchema");
        parser.getDomConfig().setParameter("http://xml.org/sax/features/external-general-entities", false);
        parser.getDomConfig().setParameter("http://xml.org/sax/features/external-parameter-entities", false);
        parser.getDomConfig().setParameter("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        doc = parser.parse(in);
      }
      catch(Exception ex)
      {
        // fall back to the document builder, with NUL characters blanked out
        try
        {
          // Round-trips the bytes through the platform default charset and replaces every NUL with
          // a space. The second parse then reads bytes in that default charset.
          String strTmp = new String(xml.getBytes(strEnc == null ? "UTF-8" : strEnc));
          strTmp = strTmp.replace((char)0, ' ');
          doc = docBuilder.parse(new ByteArrayInputStream(strTmp.getBytes()));
        }
        catch(Throwable th)
        {
          // Chains the LS parser's exception, not the fallback's, and embeds the whole escaped
          // input in the message.
          throw new IOException("XML document can not be created from data: "+xmlEscape(xml), ex);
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

  // get typical XML root element
  public static Element getXMLRootElement(String xml) throws IOException  
  {
    // Parses namespace-aware; returns null for null or empty input because no document is built
    // then.
    Document doc = getXMLDocument(xml, true);
    return doc == null ? null : doc.getDocumentElement();
  }

  // get XPathObject
  public static Object getXPathResult(Element elRoot, String strXPath, NamespaceContext nsContext, QName returnType) throws XPathExpressionException, IllegalArgumentException
  {
    XPathFactory xpathFactory = XPathFactory.newInstance();
    XPath xpath = xpathFactory.newXPath();
    Object objResult = null;
    if (nsContext != null)
      xpath.setNamespaceContext(nsContext);
    // A null expression evaluates "*", which selects the child elements of elRoot. returnType
    // chooses the result kind, e.g. XPathConstants.NODESET returns a NodeList.
    objResult = xpath.evaluate(strXPath == null ? "*" : strXPath, elRoot, returnType);
    xpathFactory = null;
    xpath = null;
    return objResult;
  }

  // html escape
  public static String htmlEscape(String strOld)
  {
    // Escapes only &, < and >; quotes pass through unchanged. A null input gives "".
    StringBuffer str = new StringBuffer();
    int iCh, iM = strOld == null ? 0 : strOld.length();
    for(int i=0; i<iM; i++)
    {
      iCh = strOld.charAt(i);
      if (iCh == '&')
        str.append("&amp;");
      else if (iCh == '<')
        str.append("&lt;");
      else if (iCh == '>')
        str.append("&gt;");
      else str.append(strOld.charAt(i));
    }

    return str.toString();
  }


  // is xml attribute safe
  public static boolean isXMLAttributeSafe(String strKey)
  {
    boolean fError = false;
    int iCh, iM = strKey == null ? 0 : strKey.length();
    for(int i=0; i<iM; i++)
    {
      iCh = strKey.charAt(i);
      // Allowed: space, '-', '.', digits, A–Z, '_' and a–z. '/' and '`' fall inside the tested
      // ranges and are excluded explicitly. A null or empty key counts as safe.
      if (!(iCh == ' ' ||
         (iCh >= '-' && iCh != '/' && iCh <= '9') ||
         (iCh >= 'A' && iCh <= 'Z') ||
         (iCh >= '_' && iCh != '`' && iCh <= 'z')))
      {
        fError = true;
        break;
      }
    }
    return !fError;
  }


  // join
  public static String join(Collection<?> rg, String strDelimiter)
  {
    StringBuffer str = new StringBuffer();
    Iterator<?> iter = rg == null ? null : rg.iterator();
    Object objTmp = null;
    if (iter != null)
    {
      while(iter.hasNext())
      {
        objTmp = iter.next();
        // Adds a delimiter only once the buffer holds text, so leading items that render as ""
        // leave no separator: ["", "a"] joined with "," gives "a", not ",a".
        if (str.length() > 0)
          str.append(strDelimiter);
        str.append(objTmp == null ? "" : objTmp.toString());
      }
    }
    iter = null;
    objTmp = null;
    return str.toString();
  }


  // convert map to HTML table
  // Object-based (value)
  public static <K, V> String mapToHTMLTable(Map<K, V> hs)
  {
    // Each value is fetched by its key and both are XML-escaped; a null map gives an empty table.
    // Null keys show as NULL and null values as grey italic NULL.
    Iterator<K> enm = hs == null ? null : hs.keySet().iterator();
    K objKey = null;
    V objValue = null;
    StringBuffer strResult = new StringBuffer();

    strResult.append("<table border=0 cellpadding=2 cellspacing=4>");
    if (enm != null)
    {
      while (enm.hasNext())
      {
        strResult.append("<tr>");
        objKey = enm.next();
        objValue = hs.get(objKey);
        strResult.append("<th valign=top>").append(objKey == null ? "NULL" : xmlEscape(objKey.toString())).append("</th>");
        strResult.append("<td valign=top>").append(objValue == null ? "<font color=\"#aeaeae\"><i>NULL</i></font>" : xmlEscape(objValue.toString())).append("</td>");
        strResult.append("</tr>");
      }
    }
    strResult.append("</table>");
    objKey = null;
    enm = null;
    objValue = null;
    return strResult.toString();
  }

  // read
  public static String read(InputStream in)
  {
    try (Scanner s = new Scanner(in))
    {
      // "\A" matches only at the start of input, so the single next() returns the whole stream,
      // decoded in the platform default charset. try-with-resources closes the Scanner and with it
      // the stream.
      s.useDelimiter("\\A");
      return s.hasNext() ? s.next() : "";
    }
  }
 
  // separate CSV
  public static List<String> separateCSV(String csv)
  {
    List<String> lstData = new ArrayList<String>();
    if (csv == null)
    	return lstData;
    StringBuffer strData = new StringBuffer();
    // iDoubleQuote is 1 inside a quoted section and 0 outside. Each run of n quotes is consumed at
    // once: an odd run toggles the state, and n/2 literal quotes are emitted, or n/2-1 when the
    // run is even and outside quotes. For example, "a""b" yields a"b, and "",x yields "" and "x".
    int iDoubleQuote = 0;
    int iCount = 0;
    int iM = csv.length();
    for (int i = 0; i < iM; i++)
    {
      if (csv.charAt(i) == '\"')
      {
        // A quote that is the last character is dropped when it closes a quoted section; outside
        // quotes it falls through and is kept as text.
        if (i == iM-1)
        {
          if (iDoubleQuote > 0)
            continue;
        }
        else
        {
    	  iCount = 1;
          for (; i+iCount<iM && csv.charAt(i+iCount) == '\"'; iCount++);
          if (iCount%2 == 1)
          {
            iDoubleQuote += iDoubleQuote > 0 ? -1 : 1;
          }
          i += iCount-1;
          for (int j=0, jM = (iDoubleQuote == 0 && iCount%2 == 0) ? iCount/2-1 : iCount/2; j<jM; j++)
            strData.append("\"");
          continue;
        }
      }
      if (csv.charAt(i) == ',' && iDoubleQuote == 0)
      {
        lstData.add(strData.toString());
        strData.setLength(0);
      }
      else
        strData.append(csv.charAt(i));
    }
    // The iM > 0 test makes a trailing comma produce a final empty field ("a," gives ["a", ""]),
    // while "" gives an empty list.
    if (strData.length() > 0 || iM > 0)
      lstData.add(strData.toString());
    strData = null;
    return lstData;
  }

  // separate CSV rows
  public final static List<String> separateCSVRows(String csv)
  {
    List<String> lstRow = new ArrayList<String>();
    StringBuffer strRow = new StringBuffer();
    int iDoubleQuote = 0;
    int iCount = 0; 
    // A null csv throws NullPointerException. Quotes stay in the row text: a run of n quotes
    // appends n-1 here, and the last one falls through below. Line breaks inside quotes stay in
    // the row.
    int iM = csv.length();
    for (int i = 0; i < iM; i++)
    {
      if (csv.charAt(i) == '\"')
      {
        if (i == iM-1)
        {
          if (iDoubleQuote > 0)
            continue;
        }
        else
        {
    	  iCount = 1;
          for (; i+iCount<iM && csv.charAt(i+iCount) == '\"'; iCount++);
          if (iCount%2 == 1)
          {
            iDoubleQuote += iDoubleQuote > 0 ? -1 : 1;
          }
          i += iCount-1;
          for (int j=0, jM=iCount-1; j<jM; j++)
            strRow.append("\"");
        }
      } 
      if (csv.charAt(i) == '\n' && iDoubleQuote == 0)
      {
        lstRow.add(strRow.toString());
        strRow.setLength(0);
      }
      else if (csv.charAt(i) == '\r' && iDoubleQuote == 0)
      {
        // A CR LF pair ends one row, not two.
        if (i < iM-1 && csv.charAt(i + 1) == '\n')
          i++;
        lstRow.add(strRow.toString());
        strRow.setLength(0);
      }
      else
      {
        strRow.append(csv.charAt(i));
      }
    }
    // A trailing line break does not add an empty final row.
    if (strRow.length() > 0)
      lstRow.add(strRow.toString());
    strRow = null;
    return lstRow;
  }

  // separate list
  public static List<String> separateList(String strBase, String strSep, boolean fRemoveDup, boolean fTrim)
  {
    return separateList(strBase, Arrays.asList(strSep), fRemoveDup, fTrim);
  }

  public static List<String> separateList(String strBase, List<String> lstDelimiter, boolean fRemoveDup, boolean fTrim)
  {
    if (strBase == null)
      return new ArrayList<String>();

    String strTmp = null;
    String strTmpSeparator = null;
    List<Integer> lstIndex = new ArrayList<Integer>();
    int iOffset = 0;
    int iIndex = -1;
    int iMinIndex = -1;
    List<String> lstResult = new ArrayList<String>();

    // Holds the next index of each delimiter. Each pass splits at the earliest one; on a tie the
    // shorter wins, or the later if lengths are equal. So with [", ", ","], "a, b" splits at ","
    // and the second piece is " b" unless fTrim.
    for (String strDelim : lstDelimiter)
      lstIndex.add(strBase.indexOf(strDelim));
    do
    {
      iMinIndex = -1;
      strTmpSeparator = "";
      for (int i=0, iM2=lstIndex.size(); i<iM2; i++)
      {
        iIndex = lstIndex.get(i);
        if (iMinIndex == -1 && iIndex != -1)
        {
          iMinIndex = iIndex;
          strTmpSeparator = lstDelimiter.get(i);
        }
        else if (iMinIndex != -1 && iIndex != -1)
        {
          if (iMinIndex == iIndex)
          {
            if (strTmpSeparator.length() >= lstDelimiter.get(i).length())
            {
              iMinIndex = iIndex;
              strTmpSeparator = lstDelimiter.get(i);
            }
          }
          else
          {
            if (iMinIndex >= iIndex)
            {
              iMinIndex = iIndex;
              strTmpSeparator = lstDelimiter.get(i);
            }
          }
        }
        else if (iMinIndex != -1 && iIndex == -1)
        {
          continue;
        }
        else
        {
          iMinIndex = iIndex;
          strTmpSeparator = lstDelimiter.get(i);
        }
      }
      strTmp = strBase.substring(iOffset, iMinIndex == -1 ? strBase.length() : iMinIndex);
      // Empty pieces are skipped, so "a,,b" gives ["a","b"]. The length is tested before trimming,
      // so a whitespace-only piece adds "" when fTrim is set. The duplicate check compares the
      // trimmed form.
      if (strTmp.length() > 0 && (!fRemoveDup || !lstResult.contains(fTrim ? strTmp.trim() : strTmp)))
        lstResult.add(fTrim ? strTmp.trim() : strTmp);
      // Moves past the chosen separator. When none is left, iOffset jumps to the end, which ends
      // the loop.
      iOffset = iMinIndex == -1 ? strBase.length() : iMinIndex+strTmpSeparator.length();
      lstIndex.clear();
      for (String strDelim : lstDelimiter)
        lstIndex.add(strBase.indexOf(strDelim, iOffset));
    }while(iOffset < strBase.length());
    strTmp = null;
    strTmpSeparator = null;
    lstIndex = null;
    return lstResult;
  }

  // separate by a list with the omit set
  public static List<String> separateList(String strBase, String strSep, String strAvoidSep, boolean fRemoveDup, boolean fTrim)
  {
    if (strBase == null)
      return new ArrayList<String>();
    String strTmp = null;
    String strT2 = null;
    List<String> lstResult = new ArrayList<String>();
    int iOffset = 0;

    // A separator is skipped when the text before it plus the separator ends with strAvoidSep;
    // iOffset stays put, so the piece grows. With ";" and "\;", the input a\;b;c gives ["a\;b",
    // "c"]. The avoided sequence is kept in the piece.
    int iIndex = strBase.indexOf(strSep);
    do
    {
      strTmp = strBase.substring(iOffset, iIndex == -1 ? strBase.length() : iIndex);
      // a separator that completes the avoided sequence is skipped
      if (iIndex != -1 && strAvoidSep != null && !strAvoidSep.isEmpty() && strTmp.length() + strSep.length() >= strAvoidSep.length() && (strT2=strTmp + strSep).substring(strT2.length()-strAvoidSep.length()).equals(strAvoidSep))
      {
        iIndex = strBase.indexOf(strSep, iIndex+strSep.length());
        continue;
      }
      if (strTmp.length() > 0 && (!fRemoveDup || !lstResult.contains(fTrim ? strTmp.trim() : strTmp)))
        lstResult.add(fTrim ? strTmp.trim() : strTmp);
      iOffset = iIndex == -1 ? strBase.length() : iIndex+strSep.length();
      iIndex = strBase.indexOf(strSep, iOffset);
    }while(iOffset < strBase.length());
    strTmp = null;
    strT2 = null;
    return lstResult;
  }

  // separate rows
  public final static List<String> separateRows(String text)
  {
    List<String> lstRow = new ArrayList<String>();
    StringBuffer strRow = new StringBuffer();
    // LF, CR and CR LF each end a row; a null text throws NullPointerException. "a\n\nb" gives
    // ["a", "", "b"].
    int iM = text.length();
    for (int i = 0; i < iM; i++)
    {
      if (text.charAt(i) == '\n')
      {
        lstRow.add(strRow.toString());
        strRow.setLength(0);
      }
      else if (text.charAt(i) == '\r')
      {
        if (i < iM-1 && text.charAt(i + 1) == '\n')
          i++;
        lstRow.add(strRow.toString());
        strRow.setLength(0);
      }
      else
      {
        strRow.append(text.charAt(i));
      }
    }
    if (strRow.length() > 0)
      lstRow.add(strRow.toString());
    strRow = null;
    return lstRow;
  }

  // slashify
  public final static String slashify(String path)
  {
    // The regex class [\\] matches one backslash, so every backslash becomes '/'.
    return path.replaceAll("[\\\\]", "/");
  }
  
  // strip
  public static String strip(String strOld)
  {
    return strip(strOld, "_");
  }

  public static String strip(String strOld, String strReplacement)
  {
    StringBuffer str = new StringBuffer();
    int iCh, iM = strOld == null ? 0 : strOld.length();
    for(int i=0; i<iM; i++)
    {
      iCh = strOld.charAt(i);
      // Keeps '-', '.', digits, A–Z, '_' and a–z; every other char becomes strReplacement.
      // StringBuffer.append writes "null" when strReplacement is null.
      if (iCh >= '-' && iCh != '/' && (iCh <= '9' || iCh >= 'A') && (iCh <= 'Z' || iCh >= '_') && iCh != '`' && iCh <= 'z')
        str.append(strOld.charAt(i));
      else
        str.append(strReplacement);
    }
    return str.toString();
  }


  // XML escape
  public static String xmlEscape(String text)
  {
    StringBuffer buf = new StringBuffer();
    char ch;

    // A null text throws NullPointerException. Each character found in XML_ENTITIES becomes
    // &name;, so "a<b" gives "a&lt;b" and ' gives "&apos;".
    for (int i=0; i<text.length(); i++)
    {
      ch = text.charAt(i);
      if(XML_ENTITIES.containsKey(new Integer(ch)))
      {
        buf.append("&");
        buf.append(XML_ENTITIES.get(new Integer(ch)));
        buf.append(";");
      }
      else
      {
        buf.append(ch);
      }
    }
    return buf.toString();
  }


  //==========================================================================
  // VARIABLES

  private static final Object[][] rgEntityXML = 
  {
    {"apos",new Integer(39)},
    {"quot",new Integer(34)},
    {"amp", new Integer(38)},
    {"lt",  new Integer(60)},
    {"gt",  new Integer(62)}
  };

  /**
   * Maps a character code to its entity name. It is filled by the static block below; static
   * initialisers run in source order, so rgEntityXML already exists by then.
   */
  private static Map<Integer, String> XML_ENTITIES = new HashMap<Integer, String>();

  /**
   * Each entry is the index in the 128-character encoded string for the password character at that
   * position; the 30 entries cap the password length.
   */
  private static final int[] PASSWORD_LOCATION = new int[]{3, 45, 32, 87, 44, 19, 54, 6, 77, 12, 82, 30, 31, 26, 85, 108, 4, 63, 107, 122, 83, 49, 100, 111, 109, 52, 99, 66, 58, 37};
  /**
   * Tens digit, then units digit, of the password length.
   */
  private static final int[] PASSWORD_LENGTH_LOCATION = new int[]{80, 120};

  static
  {
    for (int i=0; i<rgEntityXML.length; i++)
    {
      XML_ENTITIES.put(((Integer)rgEntityXML[i][1]), (String)rgEntityXML[i][0]);
    }
  }
}
