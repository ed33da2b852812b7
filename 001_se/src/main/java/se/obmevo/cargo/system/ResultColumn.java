/*
 * Holds one result column (a title, a value expression, a value type, an image size limit, a
 * collect-for string and a key-to-value mapping) and converts it to and from a <column> XML
 * element. Both constructors go through setNode, which reads the element's children into the
 * fields and into two mapping maps. getExportXML writes the same fields back, so copy works by
 * exporting and re-parsing, then giving the copy a new id. As a tree node it is a leaf with no
 * children, columns sort by title, and the value's preformat is built on first request and cached.
 */
package se.obmevo.cargo.system;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.cargo.CargoUtil;
import se.obmevo.cargo.ICargoMacroInfoHolder;
import se.obmevo.cargo.MacroPreformat;
import se.obmevo.core.ITreeSetupNode;
import se.obmevo.core.LUtil;

public class ResultColumn implements Comparable<ResultColumn>, Serializable, ITreeSetupNode {

	public ResultColumn(String strXML) {
		try {
			// A null or empty string gives a blank column with a fresh random id. "&quote;" is
			// turned into a plain double quote before parsing. A parse failure only prints the
			// trace, so the fields keep their defaults.
			setNode((strXML == null || strXML.length() < 1 ? null : LUtil.getXMLDocument(strXML.replaceAll("&quote;", "\"")).getDocumentElement() ));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ResultColumn(Element node) {
		setNode(node);
	}

	/**
	 * With a null node the column gets a random id, null title, value and collect-for (read as ""
	 * by the getters), value type and image size left at 0, and the mapping XML
	 * "<mapping></mapping>".
	 */
	private void setNode(Element node) {
		// If the id attribute comes back null or empty, getUID assigns a random id on first use.
		mstrUID = node == null ? UUID.randomUUID().toString() : LUtil.getNodeAttribute(node, "id");
		Node elMapping = null;
		if (node != null)
		{
			// Any text that does not parse as an int, such as an empty or missing element, falls
			// back to VALUE_TYPE_TEXT here and to DEFAULT_IMAGE_MAX_SIZE on the next line.
			try { setValueType(Integer.parseInt((String) LUtil.getXPathResult(node, "./valueType", null, XPathConstants.STRING ))); } catch (Exception e) { setValueType(VALUE_TYPE_TEXT); }
			try { setImageMaxSize(Integer.parseInt((String) LUtil.getXPathResult(node, "./imageMaxSize", null, XPathConstants.STRING ))); } catch (Exception e) { setImageMaxSize(DEFAULT_IMAGE_MAX_SIZE); }
			// getElementsByTagName searches all descendants, so the first matching element
			// anywhere under the column is taken, not only a direct child.
			setColTitle(LUtil.getNodeValue(node.getElementsByTagName("title").item(0)));
			setColValue(LUtil.getNodeValue(node.getElementsByTagName("value").item(0)));
			setColCollectFor(LUtil.getNodeValue(node.getElementsByTagName("collectFor").item(0)));
			elMapping = node.getElementsByTagName("mapping").item(0);
		}
		// Build the mapping
		getMapping().clear();
		getMappingPreformat().clear();
		// The mapping XML is rebuilt from the items actually read, each key and value wrapped in
		// CDATA, rather than copied from the source element.
		String strMapping = "<mapping>";			
		try
		{
			NodeList lstMapping = elMapping == null ? null : elMapping.getChildNodes(); 
			int iM = lstMapping == null ? 0 : lstMapping.getLength(); 
			Node elMappingItem = null;
			String strKey = null;
			String strValue2 = null;
			for (int i=0; i<iM; i++)
			{
				elMappingItem = lstMapping.item(i);
				// Text and comment nodes between items are skipped; any element child counts as an
				// item whatever its tag.
				if (elMappingItem == null || elMappingItem.getNodeType() != Node.ELEMENT_NODE)
					continue;
				strKey = LUtil.getNodeValue(((Element)elMappingItem).getElementsByTagName("mapKey").item(0));
				strValue2 = LUtil.getNodeValue(((Element)elMappingItem).getElementsByTagName("mapValue").item(0));
				// A repeated key overwrites the earlier one in both maps, yet both items go into
				// the rebuilt XML: "a"->"1" then "a"->"2" leaves the map holding "2" beside two
				// mapItem entries.
				getMapping().put(strKey, strValue2);
				getMappingPreformat().put(strKey, CargoUtil.getMacroPreformatFactory().getPreformat(strValue2));
				strMapping += 
					"<mapItem>" +
						"<mapKey><![CDATA[" + strKey + "]]></mapKey>" +
						"<mapValue><![CDATA[" + strValue2 + "]]></mapValue>" +
					"</mapItem>";				
			}
		}
		catch (Exception ex) {}  
		// Reached even after a failure inside the loop, so the stored XML is always closed and
		// holds the items read before the failure.
		strMapping += "</mapping>";			
		setColMappingXML(strMapping);			
		elMapping = null;
	}

	@Override
	public int compareTo(ResultColumn o) {
		// Plain String order on titles, with null read as "", so it is case-sensitive: "Zebra"
		// sorts before "apple" because 'Z' (90) is below 'a' (97).
		return getColTitle().compareTo(o.getColTitle());
	}
	
	@Override
	public ITreeSetupNode copy() {
		// Visibility and the cached preformat are not in the export XML, so the copy starts
		// visible with no cached preformat.
		ResultColumn colCopy = new ResultColumn(getExportXML());
		// The parsed copy carries this column's id, so a new one is set to keep the two apart.
		colCopy.resetUID();
		return colCopy;
	}
	
	@Override
	public void addChild(ITreeSetupNode childNode) {
		// Not used
	}
	
	@Override
	public boolean canHaveChild(ITreeSetupNode child) {
		return false;
	}

	@Override
	public boolean canHaveChildren() {
		return false;
	}

	@Override
	public ITreeSetupNode getChildAt(int index) {
		return null;
	}

	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public List<? extends ITreeSetupNode> getChildren() {
		// Returns null, not an empty list.
		return null;
	}

	public String getColCollectFor() {
		return mstrCollectFor == null ? "" : mstrCollectFor;
	}

	public String getColMappingXML() {
		return mstrMapping == null ? "" : mstrMapping;
	}
	public String getColTitle() {
		return mstrTitle == null ? "" : mstrTitle;
	}
	
	public String getColValue() {
		return mstrValue == null ? "" : mstrValue;
	}

	public String getExportXML() {
		// The getters turn null fields into "", so no "null" text is written; the mapping part is
		// inserted exactly as stored, which after setColMapping is the caller's own string.
		String strColExport = 
			"<column id=\"" + getUID() + "\">" +
				"<title><![CDATA[" + getColTitle() + "]]></title>" +
				"<valueType>" + getValueType() + "</valueType>" +
				"<value><![CDATA[" + getColValue() + "]]></value>" +
				"<imageMaxSize>" + getImageMaxSize() + "</imageMaxSize>" +
				"<collectFor><![CDATA[" + getColCollectFor() + "]]></collectFor>" +
				getColMappingXML() +
			"</column>";
		return strColExport;
	}
	
	public int getImageMaxSize() {
		return miImageMaxSize;
	}
	
	/**
	 * Created on first use, so it is never null; setNode and setColMapping clear and refill this
	 * same instance, so a reference a caller holds sees the new entries.
	 */
	public Map<String, String> getMapping() {
		if (mmapMapping == null)
			mmapMapping = new HashMap<String, String>();
		return mmapMapping;
	}

	/**
	 * Holds the same keys as getMapping, each value turned into a preformat by the factory.
	 */
	public Map<String, MacroPreformat<ICargoMacroInfoHolder>> getMappingPreformat() {
		if (mmapMappingPreformat == null)
			mmapMappingPreformat = new HashMap<String, MacroPreformat<ICargoMacroInfoHolder>>();
		return mmapMappingPreformat;
	}

	/**
	 * Built once and cached. A "meta-" prefix is stripped first, so "meta-price" is preformatted
	 * as "price". Later calls to setColValue do not rebuild the cache.
	 */
	public MacroPreformat<ICargoMacroInfoHolder> getPreformat() {
		if (mpreformat == null)
			mpreformat = CargoUtil.getMacroPreformatFactory().getPreformat(getColValue().startsWith("meta-") ? getColValue().substring(5) : getColValue()); 				
		return mpreformat;
	}
	
	@Override
	public String getTreeType() {
		return "ResultColumn";
	}
	
	@Override
	public String getUID() {
		// An id never set, or left empty by an element without an id attribute, is replaced by a
		// random UUID on first read, so this returns neither null nor "".
		if (mstrUID == null || mstrUID.length() < 1)
			resetUID();
		return mstrUID;
	}
	
	public int getValueType() {
		return miValueType;
	}
	
	@Override
	public boolean isTreeItemEditable() {
		return true;
	}
	
	public boolean isVisible() {
		return mfVisible;
	}

	@Override
	public String resetUID() {
		setUID(UUID.randomUUID().toString());
		return getUID();
	}
	
	public void setColCollectFor(String strCollectFor) {
		mstrCollectFor = strCollectFor;
	}
	
	/**
	 * Unlike setNode, this keeps the given string itself as the mapping XML, even if it then fails
	 * to parse and the maps end up empty or partly filled; null is stored as null and read back as
	 * "".
	 */
	public void setColMapping(String strMapping) {
		Document xmlDocMapping = null;
		Element elMapping = null;
		NodeList lstMapping = null;
		Node elMappingItem = null;
		String strKey = null;
		String strValue = null;
		setColMappingXML(strMapping);
		getMapping().clear();
		getMappingPreformat().clear();
		try {
			// Same "&quote;" rewrite as the string constructor; the root element's element
			// children are taken as the items.
			xmlDocMapping = strMapping == null ? null : LUtil.getXMLDocument(strMapping.replaceAll("&quote;", "\""));
			elMapping = xmlDocMapping == null ? null : xmlDocMapping.getDocumentElement();
			lstMapping = elMapping == null ? null : elMapping.getChildNodes();
			int iM = lstMapping == null ? 0 : lstMapping.getLength();
			elMappingItem = null;
			strKey = null;
			strValue = null;
			for (int i=0; i<iM; i++) {
				elMappingItem = lstMapping.item(i);
				if (elMappingItem == null || elMappingItem.getNodeType() != Node.ELEMENT_NODE)
					continue;
				strKey = LUtil.getNodeValue(((Element)elMappingItem).getElementsByTagName("mapKey").item(0));
				strValue = LUtil.getNodeValue(((Element)elMappingItem).getElementsByTagName("mapValue").item(0));
				getMapping().put(strKey, strValue);
				getMappingPreformat().put(strKey, CargoUtil.getMacroPreformatFactory().getPreformat(strValue));
			}
		} catch (Exception x) {};
		xmlDocMapping = null;
		elMapping = null;
		lstMapping = null;
		elMappingItem = null;
		strKey = null;
		strValue = null;
	}
	
	private void setColMappingXML(String strMapping) {
		mstrMapping = strMapping;
	}
	
	public void setColTitle(String strTitle) {
		mstrTitle = strTitle;
	}

	public void setColValue(String strValue) {
		mstrValue = strValue;
	}

	public void setImageMaxSize(int iImageMaxSize) {
		miImageMaxSize = iImageMaxSize;
	}
	
	public final void setUID(String strUID) {
		// Null or empty input is replaced by a random UUID, so the id is non-empty after any call.
		mstrUID = strUID != null && strUID.length() >= 1 ? strUID : UUID.randomUUID().toString();
	}

	public void setValueType(int iValueType) {
		miValueType = iValueType;
	}
	
	public void setVisible(boolean fVisible) {
		mfVisible = fVisible;
	}
	
	@Override
	public String toString() {
		return getColTitle();
	}

	@Override
	public void treeChildChanged(int iChildIndex, ITreeSetupNode child) {
		// Not used		
	}

	@Override
	public void treeChildInserted(int iChildIndex, ITreeSetupNode child) {
		// Not used		
	}

	@Override
	public void treeChildRemoved(int iChildIndex) {
		// Not used		
	}

	public static final int DEFAULT_IMAGE_MAX_SIZE = 64;
	public static final int VALUE_TYPE_TEXT = 0;
	public static final int VALUE_TYPE_IMAGE = 1;
	static final long serialVersionUID = 123768263L;
	/**
	 * Not part of the export XML, so it is lost on copy or re-parse.
	 */
	private boolean mfVisible = true;
	private String mstrUID = null;
	private int miValueType;
	private String mstrValue = null;
	/**
	 * Stays 0 for a column built from null or empty XML; the 64 default applies only when a node
	 * is present.
	 */
	private int miImageMaxSize;
	private String mstrTitle = null;
	private String mstrMapping = null;
	private String mstrCollectFor = null;	
	private Map<String, String> mmapMapping = null;
	private Map<String, MacroPreformat<ICargoMacroInfoHolder>> mmapMappingPreformat = null;
	/**
	 * Cache filled by getPreformat and never cleared on this instance.
	 */
	private MacroPreformat<ICargoMacroInfoHolder> mpreformat = null; 
	
}
