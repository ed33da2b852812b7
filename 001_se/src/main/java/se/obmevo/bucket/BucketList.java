/*
 * A list of bucket items that is itself a bucket item, so lists can nest and be stored as XML.
 * serializeValue writes each element as a bucketListItem holding the BucketUtil wrapper (class
 * name plus serialized value). deserializeValue walks those bucketListItem children and hands each
 * wrapper back to BucketUtil.parse, appending the rebuilt items.
 */
package se.obmevo.bucket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.core.LUtil;

@SuppressWarnings("all")
public class BucketList<E extends IBucketItem>
extends ArrayList<E>
implements IBucketListItem {

	private static final long serialVersionUID = 1L;

	/**
	 * Wraps each string in a BucketString in the same order. A null entry gives an item whose
	 * value reads as "", and a null list throws NullPointerException from the loop.
	 */
	public static BucketList<BucketString> convert(List<String> lstPath) {
		BucketList<BucketString> lstNew = new BucketList<BucketString>();
		for (String strTmp : lstPath) {
			lstNew.add(new BucketString(strTmp));
		}
		return lstNew;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see se.obmevo.bucket.IBucketItem#deserializeValue(org.w3c.dom.Element)
	 */
	public void deserializeValue(Element elXML) {
		NodeList lstValue = null;
		try {
			lstValue = (NodeList) LUtil.getXPathResult(elXML,
					"./bucketListItem", null, XPathConstants.NODESET);
		} catch (XPathExpressionException
			| IllegalArgumentException e) {
			if (LUtil.isLogging(Level.SEVERE)) {
				try {
					LUtil.log(
							Level.SEVERE,
							new StringBuilder(
									"Could not deserialize bucket list item<br />")
									.append(LUtil.string2safeXMLLog(LUtil
											.formatXML(elXML))).toString(), e);
				} catch (TransformerException e1) {
					LUtil.log(Level.SEVERE,
							"Could not deserialize bucket list item", e);
				}
			}

		}
		// If the XPath lookup failed, lstValue is still null and no items are read. Items are
		// appended, so anything already in the list stays in front of them.
		final int iM = lstValue == null ? 0 : lstValue.getLength();
		for (int i = 0; i < iM; i++) {
			try {
				this.add((E) (BucketUtil.parse((Element) LUtil.getXPathResult(
						(Element) lstValue.item(i), "./*[1]", null,
						XPathConstants.NODE))));
			} catch (InstantiationException
				| IllegalAccessException
				| ClassNotFoundException
				| XPathExpressionException
				| IllegalArgumentException e) {
				if (LUtil.isLogging(Level.SEVERE)) {
					try {
						LUtil.log(
								Level.SEVERE,
								new StringBuilder(
										"Could not deserialize bucket list item<br />")
										.append(LUtil.string2safeXMLLog(LUtil
												.formatXML(elXML))).toString(),
								e);
					} catch (TransformerException e1) {
						LUtil.log(Level.SEVERE,
								"Could not deserialize bucket list item", e);
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see se.obmevo.bucket.IBucketItem#serializeValue()
	 */
	public Element serializeValue()
			throws IOException {
		Document doc = LUtil.getEmptyDocument("bucketList");
		Element elListItem = null, elTmp = null;
		final int iM = this.size();
		for (int i = 0; i < iM; i++) {
			// Each item is wrapped with its class name, as deserializeValue hands it to
			// BucketUtil.parse.
			elTmp = BucketUtil.getElement(this.get(i));
			if (elTmp != null) {
				elListItem = doc.createElement("bucketListItem");
				doc.getDocumentElement().appendChild(elListItem);
				// adoptNode moves the wrapper from the document BucketUtil.getElement built into
				// this one so it can be appended.
				elListItem.appendChild(doc.adoptNode(elTmp));
			}
		}
		elListItem = null;
		elTmp = null;
		return doc.getDocumentElement();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer strResult = new StringBuffer();
		final int iM = this.size();
		for (int i = 0; i < iM; i++) {
			// The comma depends on the buffer being non-empty, not on the index: items "a", "b"
			// give "a,b", items "", "b" give "b", and an empty list gives "".
			if (strResult.length() > 0) {
				strResult.append(",");
			}
			strResult.append(this.get(i).toString());
		}
		return strResult.toString();
	}

}
