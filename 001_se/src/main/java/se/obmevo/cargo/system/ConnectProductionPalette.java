/*
 * Represents a production palette layout with a UID, an XML database call setup, and a list of
 * component text values read from the layout XML. getLayoutComponents parses the layout on its
 * first call and caches the list in a transient field, so the list is rebuilt from the layout
 * after deserialization. Keys set through willSetProperty are renamed from layout to Layout before
 * being stored.
 */
package se.obmevo.cargo.system;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.core.LUtil;

public class ConnectProductionPalette extends ALayoutSystemData implements Serializable {
	/**
	 * Default constructor, creates a palette with a random UID.
	 */
	public ConnectProductionPalette() {
		// Passes -1 as the ID.
		this(-1, UUID.randomUUID().toString());
	}	

	
	public ConnectProductionPalette(int iID, String strUID) {
		super(iID, strUID);
	}
	
	// -----------------------------------------------------------------------
	// PUBLIC CONSTANTS
	// -----------------------------------------------------------------------	
	static final long serialVersionUID = 1L;
	public static final String PROP_DATABASE_CALL_SETUP = "databaseCallSetup";
	
	
	// -----------------------------------------------------------------------
	// FIELDS
	// -----------------------------------------------------------------------
	private transient List<ComponentValuePair> mlstComponentValue;
	
	
	// -----------------------------------------------------------------------
	// PUBLIC METHODS 
	// -----------------------------------------------------------------------
	public String getDatabaseCallSetup() {
		return getDataProperty(PROP_DATABASE_CALL_SETUP);
	}

	/**
	 * The list is built only while the cache is null; every later call returns the same cached
	 * list.
	 */
	public List<ComponentValuePair> getLayoutComponents() {
		// Check to see if we need to load the component list
		if(mlstComponentValue == null) {
			// Create the list
			mlstComponentValue = new ArrayList<ComponentValuePair>();

			// Parse the XML and build the components
			try {
				Document doc = LUtil.getXMLDocument(getLayoutXML());
				
				String strCID = null;
				String strTextValue = null;
				
				// Selects every cargoInput or cargoResource element that is a direct child of any
				// page element; a null node list counts as zero matches.
				NodeList lst = (NodeList) LUtil.getXPathResult(doc.getDocumentElement(), "//page/*[self::cargoInput or self::cargoResource]", null, XPathConstants.NODESET);
				int iCount = lst == null ? 0 : lst.getLength();
				// For each match, pairs the cid attribute with the string value of its parameter
				// child keyed text. A missing attribute or a missing parameter gives an empty
				// string.
				for(int i = 0; i < iCount; i++) {
					// Get the CID
					strCID = ((Element) lst.item(i)).getAttribute("cid");
					// Get the text value
					strTextValue = (String) LUtil.getXPathResult(((Element) lst.item(i)), "./parameter[@key='text']", null, XPathConstants.STRING);
					
					// Add the component value pair
					mlstComponentValue.add(new ComponentValuePair(strCID, strTextValue));
				}
				
				// Release objects
				doc = null;
				strCID = null;
				strTextValue = null;
				lst = null;
			}
			catch (IOException | XPathExpressionException | IllegalArgumentException e) {
				// After a parse or XPath failure the list keeps whatever pairs were added so far,
				// possibly none. That list stays cached, so parsing is not tried again.
				e.printStackTrace();
			}
		}
		
		return mlstComponentValue;
	}

	public void setDatabaseCallSetup(String strXML) {
		setDataProperty(PROP_DATABASE_CALL_SETUP, strXML, true);
	}
	
	@Override
	protected void willSetProperty(String strKey, String strValue, boolean fXML) {
		// Only the exact key layout is renamed; every other key is stored unchanged.
		if ("layout".equals(strKey)) {
			strKey = "Layout";
		}

		setDataProperty(strKey, strValue, fXML);
	}
}
