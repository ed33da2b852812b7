/*
 * Holds one boolean that is written to and read back from XML as the text "true" or "false".
 * serializeValue puts that text inside a bucketBoolean root element, and deserializeValue reads
 * the string value of the element it is given, so the element returned by serializeValue reads
 * back to the same value. BucketUtil adds and removes the class-name wrapper around this element
 * when a bucket is stored.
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

public class BucketBoolean
implements IBucketItem {

	private static final long serialVersionUID = 1L;

	/**
	 * Bucket boolean item
	 */
	public BucketBoolean() {
		super();
	}

	/**
	 * Bucket boolean item
	 * 
	 * @param fValue
	 */
	public BucketBoolean(boolean fValue) {
		this();
		setValue(fValue);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see se.obmevo.bucket.IBucketItem#deserializeValue(org.w3c.dom.Element)
	 */
	public void deserializeValue(Element elXML) {
		try {
			// Only the exact text "true" gives true; "True", "1" or an empty element all give
			// false.
			this.setValue("true".equals(LUtil.getXPathResult(elXML, ".", null,
					XPathConstants.STRING)));
		} catch (XPathExpressionException
			| IllegalArgumentException e) {
			// On an XPath failure the earlier value is kept, and the element is logged only when
			// SEVERE logging is on. If formatting the element for the log fails, the message is
			// logged without it.
			if (LUtil.isLogging(Level.SEVERE)) {
				try {
					LUtil.log(
							Level.SEVERE,
							new StringBuilder(
									"Could not deserialize bucket boolean item<br />")
									.append(LUtil.string2safeXMLLog(LUtil
											.formatXML(elXML))).toString(), e);
				} catch (TransformerException e1) {
					LUtil.log(Level.SEVERE,
							"Could not deserialize bucket boolean item", e);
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
		// Equality is by value alone, so any two items holding false are equal.
		if (o != null && o instanceof BucketBoolean
				&& ((BucketBoolean) o).getValue() == this.getValue()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the boolean value
	 */
	public boolean getValue() {
		return this.mfValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see se.obmevo.bucket.IBucketItem#serializeValue()
	 */
	public Element serializeValue()
			throws IOException {
		Document doc = LUtil.getEmptyDocument("bucketBoolean");
		doc.getDocumentElement().appendChild(
				doc.createTextNode(this.toString()));
		return doc.getDocumentElement();
	}

	/**
	 * @param fValue
	 *            Boolean value
	 */
	public void setValue(boolean fValue) {
		this.mfValue = fValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return this.getValue() ? "true" : "false";
	}

	private boolean mfValue;

}
