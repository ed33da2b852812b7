/*
 * A property model for one filter restriction: an id, a value kept as serialized XML text, and an
 * invert flag. checkModelPropertiesImpl moves a value from the legacy "value" property into
 * "xml-value". getValue and setValue convert between the stored text and a DOM Element.
 */
package se.obmevo.corbit.common;

import com.pelbera.APropertyModel;
import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.UUID;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;

public class FilterRestrictionModel extends APropertyModel {

	private static final long serialVersionUID = 1L;

	public static final String P_RESTRICTION_ID = "restrictionID";
	public static final String P_VALUE_XML = "xml-value";
	public static final String P_INVERT = "invert";

	@Override
	protected void checkModelPropertiesImpl() {
		String strOld = null;
		super.checkModelPropertiesImpl();
		// Migrate the legacy "value" property to the XML value property.
		strOld = getModelProperty("value", "");
		if ((strOld != null) && (strOld.length() > 0)) {
			if (getModelProperty(P_VALUE_XML, "").isEmpty()) {
				setModelProperty(P_VALUE_XML, strOld);
			}
			removeModelProperty("value");
		}
		strOld = null;
	}

	public String getRestrictionID() {
		String strUID = getModelProperty(P_RESTRICTION_ID, "");
		// A missing id is replaced by a random UUID and stored, so later calls return the same id.
		if (strUID.isEmpty()) {
			strUID = UUID.randomUUID().toString();
			setRestrictionID(strUID);
		}
		return strUID;
	}

	public Element getValue() {
		try {
			return StringUtil.getXMLRootElement(getModelProperty(P_VALUE_XML, ""));
		} catch (IOException err) {
			err.printStackTrace();
		}
		return null;
	}

	public boolean isInvert() {
		// Only the exact text "true" counts as inverted; a missing property reads as "false".
		return "true".equals(getModelProperty(P_INVERT, "false"));
	}

	@Override
	protected void modelPropertySet(String strKey, String strValue) {
		super.modelPropertySet(strKey, strValue);
	}

	public void setInvert(boolean fInvert) {
		setModelProperty(P_INVERT, (fInvert ? "true" : "false"));
	}

	public void setRestrictionID(String strID) {
		setModelProperty(P_RESTRICTION_ID, strID);
	}

	public void setValue(Element elValue) {
		try {
			// If formatting fails, the trace is printed and the stored value stays unchanged.
			setModelProperty(P_VALUE_XML, StringUtil.formatXML(elValue));
		} catch (TransformerException err) {
			err.printStackTrace();
		}
	}
}
