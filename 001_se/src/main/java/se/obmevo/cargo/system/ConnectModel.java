/*
 * Holds an order setup and a material reminder setup as XML data properties. When the whole record
 * is loaded from an XML string, CargoUtil first converts the string from a filter action tree into
 * the filtered actions form. Only then is it handed to SystemData, so data loaded this way reaches
 * the superclass already converted.
 */
package se.obmevo.cargo.system;

import java.io.IOException;
import java.io.Serializable;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import se.obmevo.cargo.CargoUtil;
import se.obmevo.core.SystemData;

public class ConnectModel extends SystemData implements Serializable {
	static final long serialVersionUID = 1L;
	
	// -----------------------------------------------------------------------
	// PUBLIC DATABASE CONSTANTS
	// -----------------------------------------------------------------------

	public static final String PROP_ORDER_SETUP = "orderSetup";
	public static final String PROP_MATERIAL_REMINDER_SETUP = "materialReminderSetup";

	/**
	 * There is no explicit super call; Java still runs the no-argument SystemData constructor.
	 */
	public ConnectModel() {
	}

	public ConnectModel(int iID) {
		super(iID);
	}

	public String getMaterialReminderSetup() {
		return getDataProperty(PROP_MATERIAL_REMINDER_SETUP);
	}

	public String getOrderSetup() {
		return getDataProperty(PROP_ORDER_SETUP);
	}

	public void setMaterialReminderSetup(String strXML) {
		setDataProperty(PROP_MATERIAL_REMINDER_SETUP, strXML, true);
	}

	public void setOrderSetup(String strXML) {
		setDataProperty(PROP_ORDER_SETUP, strXML, true);
	}

	@Override
	public void setXMLData(String strXML) throws IOException, XPathExpressionException, IllegalArgumentException, TransformerException {
		// Convert the filter action tree to the to-be-saved XML structure
		strXML = CargoUtil.convertFilterActionTreeToFilteredActions(strXML);

		// The conversion has to come first; passing the string through directly would hand the
		// tree form to the superclass.
		super.setXMLData(strXML);
	}
}
