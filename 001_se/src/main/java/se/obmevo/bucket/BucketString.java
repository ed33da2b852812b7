/*
 * Holds one text value and stores it in XML as the text of a bucketString element.
 * deserializeValue reads the string value of whatever element it is given, so the element from
 * serializeValue reads back to the same text. getValue turns a null value into "", and
 * serializeValue, equals and toString all go through it, so none of them sees null.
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

public class BucketString
implements IBucketItem {

	private static final long serialVersionUID = 1L;

	/**
	 * Bucket short narrative text item
	 */
	public BucketString() {
		super();
	}

	/**
	 * Bucket short narrative text item
	 * 
	 * @param strValue
	 */
	public BucketString(String strValue) {
		this();
		this.setValue(strValue);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see se.obmevo.bucket.IBucketItem#deserializeValue(org.w3c.dom.Element)
	 */
	public void deserializeValue(Element elXML) {
		try {
			// The XPath string value of "." joins the text of all descendant text nodes, so any
			// markup nested inside the element is flattened into one string.
			this.setValue((String) LUtil.getXPathResult(elXML, ".", null,
					XPathConstants.STRING));
		} catch (XPathExpressionException
				| IllegalArgumentException e) {
			// On failure the previous value is kept, and the element is logged only when SEVERE
			// logging is on. If formatting the element fails, the message is logged without it.
			if (LUtil.isLogging(Level.SEVERE)) {
				try {
					LUtil.log(
							Level.SEVERE,
							new StringBuilder(
									"Could not deserialize bucket string item<br />")
									.append(LUtil.string2safeXMLLog(LUtil
											.formatXML(elXML))).toString(), e);
				} catch (TransformerException e1) {
					LUtil.log(Level.SEVERE,
							"Could not deserialize bucket string item", e);
				}
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		// Compared through getValue, so an item holding null equals one holding "".
		if (o != null && o instanceof BucketString
				&& ((BucketString) o).getValue().equals(this.getValue())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the stored string value or "" if this is null
	 */
	public String getValue() {
		return this.mstrValue == null ? "" : this.mstrValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see se.obmevo.bucket.IBucketItem#serializeValue()
	 */
	public Element serializeValue()
			throws IOException {
		Document doc = LUtil.getEmptyDocument("bucketString");
		doc.getDocumentElement().appendChild(
				doc.createTextNode(this.getValue()));
		return doc.getDocumentElement();
	}

	/**
	 * @param strValue
	 */
	public void setValue(String strValue) {
		this.mstrValue = strValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return this.getValue();
	}

	private String mstrValue;

}
