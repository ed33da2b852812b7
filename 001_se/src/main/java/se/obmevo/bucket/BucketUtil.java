/*
 * Converts bucket items to and from a wrapper element that records the item's class. getElement
 * writes a bucketItemValue element with a class attribute and the item's own serialized element as
 * its child. parse reads that attribute, builds the class through its no-argument constructor and
 * lets the new instance read the child.
 */
package se.obmevo.bucket;

import com.pelbera.util.LogUtil;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

public class BucketUtil {

	public final static IBucketItem parse(String strXML)
			throws IOException,
			InstantiationException,
			IllegalAccessException,
			ClassNotFoundException,
			XPathExpressionException,
			IllegalArgumentException {
		Document doc = null;
		IBucketItem item = null;
		// A null or empty string returns null without parsing.
		if (strXML != null && strXML.length() > 0) {
			doc = LUtil.getXMLDocument(strXML);
			item = BucketUtil.parse(doc.getDocumentElement());
		}
		doc = null;
		return item;
	}

	public final static IBucketItem parse(Element elXML)
			throws InstantiationException,
			IllegalAccessException,
			ClassNotFoundException,
			XPathExpressionException,
			IllegalArgumentException {
		IBucketItem item = null;
		String strClass = null;
		Element elItem = null;
		strClass = (String) LUtil.getXPathResult(elXML, "./@class", null,
				XPathConstants.STRING);
		elItem = (Element) LUtil.getXPathResult(elXML, "./*[1]", null,
				XPathConstants.NODE);

		try {
			// The class is loaded without running its static initializers, and asSubclass throws
			// if it does not implement IBucketItem. Any failure here is logged, and the result
			// stays null unless the instance was already created.
			item = Class
					.forName(strClass, false, BucketUtil.class.getClassLoader())
					.asSubclass(IBucketItem.class).newInstance();
			// If deserializeValue itself throws, the created item is still returned.
			item.deserializeValue(elItem);
		} catch (Exception e) {
			try {
				LUtil.log(
						Level.SEVERE,
						LogUtil.wrapCollapsible(
								"Could not deserialize bucket",
								StringUtil.htmlEscape(StringUtil
										.formatXML(elXML)), e));
			} catch (TransformerException e1) {
				LUtil.log(Level.SEVERE, "Unexpected error when deserializing",
						e);
			}
		}
		strClass = null;
		elItem = null;
		return item;
	}

	public final static Element getElement(IBucketItem item)
			throws IOException {
		Document doc = LUtil.getEmptyDocument("bucketItemValue");
		// A null item gives a wrapper with no class attribute. parse reads that as "", which
		// cannot be loaded, so it returns null.
		if (item != null) {
			doc.getDocumentElement().setAttribute("class",
					item.getClass().getName());
			doc.getDocumentElement().appendChild(
					doc.adoptNode(item.serializeValue()));
		}
		return doc.getDocumentElement();
	}

}
