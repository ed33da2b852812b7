/*
 * Holds the setup for where a cargo action delivers a file: the destination, how a duplicate cargo
 * file name is handled, how a duplicate physical file is handled, an optional second destination
 * for the displaced physical file, and free key/value settings. getXML writes this state as a
 * CargoActionDestinationSetup element, and parse/setXML read it back. Reading also accepts an
 * older layout in which each duplication rule is a nested CargoActionDuplicationModel, and setXML
 * converts that rule into the current types. toHTML renders the same state as a table and caches
 * the result, and every setter clears that cache.
 */
package se.obmevo.cargo;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.DestinationModel;
import se.obmevo.core.LUtil;

public class CargoActionDestinationModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Root element name that getXML writes and setXML requires, and the first step of every XPath
	 * expression in setXML, so changing it changes which XML is accepted.
	 */
	public static final String TAG_NAME = "CargoActionDestinationSetup";

	private DestinationModel mmodDestination;
	private DuplicateCargoFileNameHandlingType mDuplicateCargoFileNameHandlingType;
	private DuplicatePhysicalFileHandlingType mDuplicatePhysicalFileHandlingType;
	// for OVERWRITE_MOVE_OLD
	private DestinationModel mmodDestinationOldPhysicalFile;
	/**
	 * Created lazily by getMiscMap, so it stays null until first access.
	 */
	private Map<String,String> mmapMisc;

	// Cache for HTML version of this entity to avoid rebuilding if not changed
	private StringBuffer mstrHTML;

	public DuplicateCargoFileNameHandlingType getCargoFileNameDuplicationHandlingType() {
		return(mDuplicateCargoFileNameHandlingType);
	}

	public DestinationModel getDestination() {
		return(mmodDestination);
	}

	public String getMisc(String strKey) {return(getMiscMap().containsKey(strKey) ? getMiscMap().get(strKey) : null);}
	/**
	 * Never returns null, because the map is created on the first call. Entries written straight
	 * into the returned map do not clear the HTML cache the way setMisc does.
	 */
	public Map<String,String> getMiscMap() {
		if(mmapMisc == null) {
			mmapMisc = new HashMap<String, String>();
		}
		return(mmapMisc);
	}

	public DuplicatePhysicalFileHandlingType getPhysicalFileDuplicationHandlingType() {
		return(mDuplicatePhysicalFileHandlingType);
	}

	public DestinationModel getPhysicalFileOldDestination() {
		return(mmodDestinationOldPhysicalFile);
	}

	/**
	 * Builds the XML by string concatenation, in the layout that setXML reads back. A null
	 * duplication type becomes an empty type attribute, which setXML treats as the older layout;
	 * that layout's elements are not written here, so the type reads back as null. If a
	 * destination fails to serialize, its stack trace is printed and its element is left empty.
	 */
	public String getXML() {

		StringBuffer	xml	= new StringBuffer();

		xml.append("<").append(TAG_NAME).append(" >");

		xml.append("\n\t<DestinationSetup>");

		if(getDestination() != null) {
			try {
				xml.append(LUtil.formatXML(getDestination().toXMLElement()));
			}
			catch (TransformerException | IOException e) {
				e.printStackTrace();
			}
		}
		xml.append("</DestinationSetup>");

		// Cargo file name duplication handling
		xml.append("\n\t<duplicationHandlingCargoFileName type=\"").append(getCargoFileNameDuplicationHandlingType() == null ? "" : getCargoFileNameDuplicationHandlingType().getValue()).append("\" />");

		// Physical file duplication handling
		xml.append("\n\t<duplicationHandlingPhysicalFile type=\"").append(getPhysicalFileDuplicationHandlingType() == null ? "" : getPhysicalFileDuplicationHandlingType().getValue()).append("\">");
		// The old destination is nested inside duplicationHandlingPhysicalFile and is written only
		// when it is set. setXML reads it back whatever the type is.
		if(getPhysicalFileOldDestination() != null) {
			xml.append("\n\t\t<oldDestination>");
			try {
				xml.append(LUtil.formatXML(getPhysicalFileOldDestination().toXMLElement()));
			}
			catch (TransformerException | IOException e) {
				e.printStackTrace();
			}
			xml.append("\n\t\t</oldDestination>");
		}
		xml.append("\n\t</duplicationHandlingPhysicalFile>");

		// ---------------------
		// Various stuff
		xml.append("\n\t<Misc>");
		// HashMap key order is not defined, so the order of MiscItem elements can differ between
		// runs. Values go inside CDATA and keys go into the key attribute.
		Iterator<String> iter = getMiscMap().keySet().iterator();
		String strKey = null;
		while(iter != null && iter.hasNext()) {
			strKey = iter.next();
			if(getMisc(strKey) != null) {
				xml.append("\n\t\t<MiscItem key=\"").append(strKey).append("\"><![CDATA[").append(getMisc(strKey)).append("]]></MiscItem>");
			}
		}
		xml.append("\n\t</Misc>");

		xml.append("\n</").append(TAG_NAME).append(">");

		return(xml.toString());
	}
	
	/**
	 * Null or empty text, or text whose parsing throws IOException, reaches parse(Element) as null
	 * and so gives an empty model, not null.
	 */
	public static CargoActionDestinationModel parse(String strXML) {

		Document	doc		= null;
		Element elRoot		= null;

		if(strXML != null && strXML.length() > 0) {
			try {
				doc	= LUtil.getXMLDocument(strXML.trim());
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			elRoot = doc == null ? null : doc.getDocumentElement();
		}

		return(parse(elRoot));
	}

	/**
	 * A null element gives a new, empty model. If setXML throws, for example because the element
	 * has another name, the error and the formatted element are logged at SEVERE through LUtil and
	 * the result is null.
	 */
	public static CargoActionDestinationModel parse(Element elRoot) {

		CargoActionDestinationModel	mod	= new CargoActionDestinationModel();
		try {
			if(elRoot != null) {
				mod.setXML(elRoot);
			}
    	}
		catch(Exception e) {
			LUtil.log(Level.SEVERE,"Could not parse Cargo action destination",e);
    		// A TransformerException while formatting the element for the log is ignored, so the
    		// original failure still returns null.
    		try {LUtil.log(Level.SEVERE,LUtil.string2safeXMLLog(elRoot == null ? "---" : LUtil.formatXML(elRoot)));} catch (TransformerException e1) {}
    		mod	= null;
		}

		return(mod);
	}

	/**
	 * Replaces the destination, both duplication types and the old destination, and sets each one
	 * to null when it is absent. Misc entries, by contrast, are added to the existing map and do
	 * not replace it. Throws IOException when the element is null or has a local name other than
	 * CargoActionDestinationSetup.
	 */
	public void setXML(Element elRoot) throws IOException, XPathExpressionException, IllegalArgumentException {

		if(elRoot != null && TAG_NAME.equals(elRoot.getLocalName())) {

			DestinationModel				dest					= null;
			NodeList						lstMisc					= null;
			CargoActionDuplicationModel		modTmp					= null;
			String							strTmp					= null;
			DuplicateCargoFileNameHandlingType	typeDuplicateCargo	= null;
			DuplicatePhysicalFileHandlingType typeDuplicatePhysical	= null;
			DestinationModel				destPhysicalOld			= null;

			// Destination 
	    	try {dest = elRoot == null ? null : DestinationModel.parseDestination((Element) LUtil.getXPathResult(elRoot, "/" + TAG_NAME + "/DestinationSetup/*[1]", null, XPathConstants.NODE));}
	    	catch(Exception e) {
	    		// A destination failure is logged only when SEVERE logging is on. It leaves the
	    		// destination null, and the other parts are still read.
	    		if(LUtil.isLogging(Level.SEVERE)) {
	    			LUtil.log(Level.SEVERE,"Could not parse action destionation",e);
	    			try {LUtil.log(Level.SEVERE,LUtil.string2safeXMLLog(elRoot == null ? "---" : LUtil.formatXML(elRoot)));} catch (TransformerException e1) {}
	    		}
	    	}
	    	setDestination(dest);

	    	// Duplicate cargo file names handling 
	    	strTmp = elRoot == null ? null : (String) LUtil.getXPathResult(elRoot, "/" + TAG_NAME + "/duplicationHandlingCargoFileName/@type", null, XPathConstants.STRING);
			// An empty or missing type attribute selects the older layout: a
			// CargoActionDuplicationModel under CargoFileNameDuplicationHandling. Its action type
			// "error" maps to ERROR and "fix" maps to DELETE_OLD_FILE. Any other value, or no such
			// element (parse then returns null), leaves the type null.
			if(strTmp == null || strTmp.length() == 0) {
				// Try old version
				modTmp = CargoActionDuplicationModel.parse((Element) LUtil.getXPathResult(elRoot, "/" + TAG_NAME + "/CargoFileNameDuplicationHandling/*[1]", null, XPathConstants.NODE));
				if(modTmp != null) {
					if("error".equals(modTmp.getActionType())) {
						typeDuplicateCargo = DuplicateCargoFileNameHandlingType.ERROR;
					}
					else if("fix".equals(modTmp.getActionType())) {
						typeDuplicateCargo = DuplicateCargoFileNameHandlingType.DELETE_OLD_FILE;
					}
				}
				modTmp = null;
			}
			else {
				// The attribute is compared with each type's value in turn. A value that matches
				// none of them leaves the type null.
				if(DuplicateCargoFileNameHandlingType.ALLOW.getValue().equals(strTmp)) {
					typeDuplicateCargo = DuplicateCargoFileNameHandlingType.ALLOW;
				}
				else if(DuplicateCargoFileNameHandlingType.CREATE_UNIQUE_FILE_NAME.getValue().equals(strTmp)) {
					typeDuplicateCargo = DuplicateCargoFileNameHandlingType.CREATE_UNIQUE_FILE_NAME;
				}
				else if(DuplicateCargoFileNameHandlingType.ERROR.getValue().equals(strTmp)) {
					typeDuplicateCargo = DuplicateCargoFileNameHandlingType.ERROR;
				}
				else if(DuplicateCargoFileNameHandlingType.DELETE_OLD_FILE.getValue().equals(strTmp)) {
					typeDuplicateCargo = DuplicateCargoFileNameHandlingType.DELETE_OLD_FILE;
				}
				else if(DuplicateCargoFileNameHandlingType.RENAME_OLD_FILE.getValue().equals(strTmp)) {
					typeDuplicateCargo = DuplicateCargoFileNameHandlingType.RENAME_OLD_FILE;
				}
			}
			setCargoFileNameDuplicationHandlingType(typeDuplicateCargo);

	    	// Duplicate physical file names handling
	    	strTmp = elRoot == null ? null : (String) LUtil.getXPathResult(elRoot, "/" + TAG_NAME + "/duplicationHandlingPhysicalFile/@type", null, XPathConstants.STRING);
			// Older layout for physical files: "error" maps to ERROR. "fix" maps to
			// OVERWRITE_MOVE_OLD when the existing-file handling's action type is "move", with the
			// old destination built from its move-to folder and file name; otherwise "fix" maps to
			// OVERWRITE.
			if(strTmp == null || strTmp.length() == 0) {
				// Try old version
				modTmp = CargoActionDuplicationModel.parse((Element) LUtil.getXPathResult(elRoot, "/" + TAG_NAME + "/PhysicalFileDuplicationHandling/*[1]", null, XPathConstants.NODE));
				if(modTmp != null) {
					if("error".equals(modTmp.getActionType())) {
						typeDuplicatePhysical = DuplicatePhysicalFileHandlingType.ERROR;
					}
					else if("fix".equals(modTmp.getActionType())) {
						// When ExistingHandling is absent,
						// CargoActionDuplicationHandlingModel.parse still returns an empty model
						// whose getActionType is "", so the rule falls through to OVERWRITE.
						if(modTmp.getExistingHandling().getActionType().equals("move")) {
							typeDuplicatePhysical = DuplicatePhysicalFileHandlingType.OVERWRITE_MOVE_OLD;
							destPhysicalOld = new DestinationModel();
							destPhysicalOld.setRootFolder(modTmp.getExistingHandling().getMoveToFolder());
							destPhysicalOld.setFileName(modTmp.getExistingHandling().getMoveToFileName());
						}
						else {
							typeDuplicatePhysical = DuplicatePhysicalFileHandlingType.OVERWRITE;							
						}
					}
				}
				modTmp = null;
			}
			else {

				// In the current layout the old destination is read whatever the type is, so it is
				// kept even for types other than OVERWRITE_MOVE_OLD. An exception here is not
				// caught, so it leaves setXML and makes parse(Element) return null.
				destPhysicalOld = DestinationModel.parseDestination((Element) LUtil.getXPathResult(elRoot, "/" + TAG_NAME + "/duplicationHandlingPhysicalFile/oldDestination/*[1]", null, XPathConstants.NODE));

				if(DuplicatePhysicalFileHandlingType.ERROR.getValue().equals(strTmp)) {
					typeDuplicatePhysical = DuplicatePhysicalFileHandlingType.ERROR;
				}
				else if(DuplicatePhysicalFileHandlingType.CREATE_UNIQUE_FILE_NAME.getValue().equals(strTmp)) {
					typeDuplicatePhysical = DuplicatePhysicalFileHandlingType.CREATE_UNIQUE_FILE_NAME;
				}
				else	if(DuplicatePhysicalFileHandlingType.OVERWRITE.getValue().equals(strTmp)) {
					typeDuplicatePhysical = DuplicatePhysicalFileHandlingType.OVERWRITE;
				}
				else	if(DuplicatePhysicalFileHandlingType.OVERWRITE_MOVE_OLD.getValue().equals(strTmp)) {
					typeDuplicatePhysical = DuplicatePhysicalFileHandlingType.OVERWRITE_MOVE_OLD;
				}
				else	if(DuplicatePhysicalFileHandlingType.APPEND.getValue().equals(strTmp)) {
					typeDuplicatePhysical = DuplicatePhysicalFileHandlingType.APPEND;
				}
			}
			setPhysicalFileDuplicationHandlingType(typeDuplicatePhysical);
			setPhysicalFileOldDestination(destPhysicalOld);

			try {
		    	// Each MiscItem's key attribute and its text become one setMisc entry. An item
		    	// with no text stores an empty string rather than removing the key. If an
		    	// exception occurs, the loop stops but entries already added remain.
		    	lstMisc = (NodeList) LUtil.getXPathResult(elRoot, "/" + TAG_NAME + "/Misc/MiscItem", null, XPathConstants.NODESET);
		    	int iM = lstMisc == null ? 0 : lstMisc.getLength();
		    	for(int i = 0; i < iM; i++) {
		    		setMisc(
		    			(String) LUtil.getXPathResult((Element) lstMisc.item(i), "@key", null, XPathConstants.STRING),
		    			(String) LUtil.getXPathResult((Element) lstMisc.item(i), ".", null, XPathConstants.STRING)
		    		);
		    	}
			}
			catch(Exception e) {e.printStackTrace();}

			// Cleanup
	    	dest				= null;
	    	lstMisc				= null;
	    	strTmp				= null;
	    	typeDuplicateCargo	= null;
	    	typeDuplicatePhysical = null;
	    	destPhysicalOld		= null;
		}
		else {
			throw(new IOException("Not a valid XML for "+getClass().getName()));
		}
	}

	/**
	 * Each setter clears mstrHTML, so that toHTML rebuilds the table on its next call.
	 */
	public void setCargoFileNameDuplicationHandlingType(
			DuplicateCargoFileNameHandlingType type) {
		mDuplicateCargoFileNameHandlingType = type;
		mstrHTML	= null;
	}

	public void setDestination(DestinationModel modDest) {
		mmodDestination	= modDest;
		mstrHTML		= null;
	}

	/**
	 * A null value removes the key, so the map never holds null values and a null from getMisc
	 * means the key is absent.
	 */
	public void setMisc(String strKey,String strValue) {
		if(strValue == null) { 
			getMiscMap().remove(strKey); 
		}
		else {
			getMiscMap().put(strKey,strValue);
		}
		mstrHTML = null;
	}

	public void setPhysicalFileDuplicationHandlingType(
			DuplicatePhysicalFileHandlingType type) {
		mDuplicatePhysicalFileHandlingType	= type;
		mstrHTML							= null;
	}

	public void setPhysicalFileOldDestination(DestinationModel mod) {
		mmodDestinationOldPhysicalFile	= mod;
		mstrHTML						= null;
	}

	/**
	 * Builds the table once and reuses it until a setter clears mstrHTML. Sections for unset parts
	 * are left out, so an empty model renders an empty table. Nested destinations are rendered by
	 * their own toHTML when the table is built, so changes made directly on them do not show until
	 * a setter runs.
	 */
	public String toHTML() {

		if(mstrHTML == null) {

			mstrHTML = new StringBuffer();

			mstrHTML.append("<table border=0 cellpadding=6 cellspacing=4>");
			
			if(getDestination() != null) {
				mstrHTML.append("<tr><td colspan=2><b>Destination Setup</b></td></tr>");
				mstrHTML.append("<tr><td colspan=2>").append(getDestination().toHTML()).append("</td></tr>");
			}

			// Cargo file name duplication handling
			if(getCargoFileNameDuplicationHandlingType() != null) {
				mstrHTML.append("<tr><td colspan=2><b>Duplicate Cargo File Name Setup</b></td></tr>");
				mstrHTML.append("<tr><td colspan=2>").append(getCargoFileNameDuplicationHandlingType().getValue()).append("</td></tr>");
			}

			// Physical file duplication handling
			if(getPhysicalFileDuplicationHandlingType() != null) {
				mstrHTML.append("<tr><td colspan=2><b>Duplicate Physical File Setup</b></td></tr>");
				mstrHTML.append("<tr><td colspan=2>").append(getPhysicalFileDuplicationHandlingType().getValue()).append("</td></tr>");
				if(getPhysicalFileOldDestination() != null) {
					mstrHTML.append("<tr><td colspan=2><i>Old physical file destination</i></td></tr>");
					mstrHTML.append("<tr><td colspan=2>").append(getPhysicalFileOldDestination().toHTML()).append("</td></tr>");
				}
			}

			// Various misc
			if(getMiscMap() != null && !getMiscMap().isEmpty()) {
				mstrHTML.append("<tr><td colspan=2><b>Misc Setup</b></td></tr>");
				Iterator<String> iter = getMiscMap().keySet().iterator();
				String strKey = null;
				String strValue = null;
				while(iter.hasNext()) {
					strKey		= iter.next();
					strValue	= getMisc(strKey);
					mstrHTML.append("<tr><td>").append(LUtil.string2safeXMLPropertyName(strKey)).append("</td>");
					mstrHTML.append("<td>").append(LUtil.string2safeXMLPropertyName(strValue)).append("</td></tr>");
				}
			}

			mstrHTML.append("</table>");
		}

		return(mstrHTML.toString());
	}

}
