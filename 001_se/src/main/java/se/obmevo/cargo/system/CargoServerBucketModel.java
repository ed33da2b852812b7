/*
 * Stores a bucket's value type and its XML value setup as data properties of a SystemData record.
 * After the record is filled from XML, it renames itself to the key found in the setup. setXMLData
 * lets the superclass load the properties first, so the rename reads the freshly loaded setup.
 */
package se.obmevo.cargo.system;

import java.io.Serializable;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.core.LUtil;
import se.obmevo.core.SystemData;

public class CargoServerBucketModel extends SystemData implements Serializable {
	// -----------------------------------------------------------------------
	// PUBLIC DATABASE CONSTANTS
	// -----------------------------------------------------------------------
	static final long serialVersionUID = 1L;

	public static final String PROP_BUCKET_VALUE_TYPE = "bucketValueType";
	public static final String PROP_BUCKET_VALUE_SETUP = "bucketValueSetup";

	public CargoServerBucketModel() {
		super();
	}

	public CargoServerBucketModel(int iID) {
		super(iID);
	}

	public String getBucketValueSetup() {
		return getDataProperty(PROP_BUCKET_VALUE_SETUP);
	}

	public String getBucketValueType() {
		return getDataProperty(PROP_BUCKET_VALUE_TYPE);
	}

	/**
	 * The setup is stored with the XML flag set, while the type in setBucketValueType is stored as
	 * plain text.
	 */
	public void setBucketValueSetup(String strXML) {
		setDataProperty(PROP_BUCKET_VALUE_SETUP, strXML, true);
	}

	public void setBucketValueType(String strType) {
		setDataProperty(PROP_BUCKET_VALUE_TYPE, strType, false);
	}

	@Override
	public void setXMLData(Element elRoot) throws XPathExpressionException, IllegalArgumentException, TransformerException {
		// This runs before the setup is read; any exception while parsing the setup or evaluating
		// the XPath is caught and ignored, leaving the loaded name as it is.
		super.setXMLData(elRoot);
		try {
			String strKey = (String) LUtil.getXPathResult(LUtil.getXMLDocument(getBucketValueSetup()).getDocumentElement(), "//key", null, XPathConstants.STRING);
			// Uses the string value of the first key element anywhere in the setup. An empty key,
			// or one equal to the current name, changes nothing; a setup holding key Inbox on a
			// record named Old renames it to Inbox.
			if (strKey != null && strKey.length() > 0 && !strKey.equals(getDataName())) {
				setDataName(strKey);
			}
		} catch (Exception e) {
		}
	}
}
