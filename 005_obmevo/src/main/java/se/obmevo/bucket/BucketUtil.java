/*
 * Converts bucket items to and from XML. getElement wraps an item's serialized value in a
 * bucketItemValue element whose class attribute holds the item's runtime class name. parse
 * reverses this: it creates that class by reflection with its no-argument constructor and gives it
 * the first child element. Failures while creating or deserializing the item are logged and return
 * null instead of throwing.
 */
package se.obmevo.bucket;

import java.io.IOException;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

public class BucketUtil {

  public static final IBucketItem parse(String strXML) throws IOException, InstantiationException, IllegalAccessException, ClassNotFoundException, XPathExpressionException, IllegalArgumentException {

    Document doc = null;
    IBucketItem item = null;
    
    // A null or empty string returns null without parsing. Errors from XML parsing propagate to
    // the caller.
    if (strXML != null && strXML.length() > 0) {
      
      doc = LUtil.getXMLDocument(strXML);
      item = parse(doc.getDocumentElement());
    }
    doc = null;
    return item;
  }
  
  public static final IBucketItem parse(Element elXML) throws InstantiationException, IllegalAccessException, ClassNotFoundException, XPathExpressionException, IllegalArgumentException {

    IBucketItem item = null;
    String strClass = null;
    Element elItem = null;
    
    // A missing class attribute yields the XPath empty string, so Class.forName fails and the
    // catch returns null.
    strClass = (String)LUtil.getXPathResult(elXML, "./@class", null, XPathConstants.STRING);
    elItem = (Element)LUtil.getXPathResult(elXML, "./*[1]", null, XPathConstants.NODE);
    try {
      
      // The class must have an accessible no-argument constructor and implement IBucketItem.
      // Otherwise the exception is caught and the result is null.
      item = (IBucketItem)Class.forName(strClass).newInstance();
      item.deserializeValue(elItem);
      
    } catch (Exception e) {
      item = null;
      
      try {

        LUtil.log(Level.SEVERE, LUtil.logWrapCollapsible("Could not deserialize bucket", LUtil.htmlEscape(LUtil.formatXML(elXML)) + LUtil.logWrapDiv(Level.SEVERE, "", e)));
      } catch (TransformerException e1) {

        // Used when formatting the XML for the detailed log entry fails.
        LUtil.log(Level.SEVERE, "Unexpected error when deserializing", e);
      }
    }
    strClass = null;
    elItem = null;
    return item;
  }
  
  public static final Element getElement(IBucketItem item) throws IOException {
    
    Document doc = LUtil.getEmptyDocument("bucketItemValue");
    
    // A null item gives a bare bucketItemValue element with no class attribute, and parse turns
    // that back into null.
    if (item != null) {
    
      doc.getDocumentElement().setAttribute("class", item.getClass().getName());
      // adoptNode moves the serialized node into this document so it can be appended here.
      doc.getDocumentElement().appendChild(doc.adoptNode(item.serializeValue()));
    }
    return doc.getDocumentElement();
  }
}
