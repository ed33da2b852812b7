/*
 * Turns XML setup for Connect order handling and Connect Production into string-keyed maps, which
 * callers then read by fixed key names. Each String overload parses the text into a DOM document
 * and hands its root element to the Element overload of the same name. Several parsers first look
 * for a named wrapper child and fall back to the given element, so a setup can be passed either
 * wrapped or bare. Top-level parsers such as parseProductionSetup and parseOrderSetup mostly store
 * whole sub-elements unparsed. Section parsers here, such as parseProductionSearchSetup, read some
 * of those elements, and getProductionSearchSetupWidthSearchID chains the two steps. All methods
 * are static and share no state.
 */
package se.obmevo.cargo.connect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.DestinationModel;
import se.obmevo.cargo.CargoUtil;
import se.obmevo.cargo.ParsedElementMap;
import se.obmevo.cargo.system.ConnectProductionPalette;
import se.obmevo.core.LUtil;
import se.obmevo.core.SystemData;

public class CargoConnectUtil {
	
	/**
	 * Reads only the first direct pathMapItem child, not deeper descendants. It always puts the
	 * three keys, using empty strings when there is no such child.
	 */
	public static Map<String,String> parseConnectProductionMapping(Element elRoot) throws NullPointerException, XPathExpressionException {
		
		Map<String,String> hs = new ParsedElementMap<>();
		Element elData = null;
		
		elData = (Element) LUtil.getChildElementsByTagName(elRoot,"pathMapItem").item(0);
		hs.put("serverPath",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("serverPath").item(0)));
		hs.put("clientPathOSX",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("clientPathOSX").item(0)));
		hs.put("clientPathWIN",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("clientPathWIN").item(0)));
		
		elData = null;
		
		return hs;
	
	}
	
	/**
	 * An IOException from parsing is printed, not thrown. The Element overload then gets null and
	 * returns a map whose reminders list is empty.
	 */
	public static Map<String,Object> parseMaterialReminderSetup(String strXML) {
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Document doc = null;
		
		try { doc = LUtil.getXMLDocument(strXML);} catch (IOException e) { e.printStackTrace();}
		// Replaces the map created above with the one built by the Element overload.
		hs = parseMaterialReminderSetup(doc==null?null:doc.getDocumentElement());
		
		doc = null;
		
		return hs;
	
	}
	
	/**
	 * Collects every materialReminder element at any depth below the root, in document order,
	 * through MaterialReminder.parseMaterialReminder, and leaves out null results. The reminders
	 * key is always present, holding an empty list when the root is null or has no reminders.
	 */
	public static Map<String,Object> parseMaterialReminderSetup(Element elRoot) {
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Element elData = null;
		NodeList lstReminder = null;
		Element elTmp = null;
		MaterialReminder reminder = null;
		List<MaterialReminder> vreminder = new ArrayList<MaterialReminder>();
		int iM = 0;
		
		elData = elRoot;
		lstReminder = elData==null?null:elData.getElementsByTagName("materialReminder");
		iM = lstReminder==null?0:lstReminder.getLength();
		
		for (int i = 0 ; i < iM ; i++) {
			
			// getElementsByTagName yields only Element nodes, so this cast holds for every index
			// below iM.
			elTmp = (Element) lstReminder.item(i);
			
			//parse
			
			reminder = MaterialReminder.parseMaterialReminder(elTmp);
			
			//add
			
			if (reminder != null)
				vreminder.add(reminder);
		
		}
		
		// The map keeps its own reference to the list, so setting the local variable to null below
		// does not empty the stored entry.
		hs.put("reminders",vreminder);
		
		elData = null;
		lstReminder = null;
		elTmp = null;
		reminder = null;
		vreminder = null;
		
		return hs;
	
	}
	
	/**
	 * Builds the same keys, using the same lookups, as parseOrderRemoveSetup and
	 * parseOrderTriggerSetup: type text, the first typeSetup descendant stored raw, and the root
	 * element of the action set. Any exception while reading type is swallowed, so that key can be
	 * missing.
	 */
	public static Map<String,Object> parseOrderChangeSetup(Element elRoot) {
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Element elData = null;
		Element elTmp = null;
		
		//Get root data element
		
		elData = elRoot;
		
		//Get data
		//- type
		
		try { hs.put("type",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("type").item(0)));} catch (Exception e) {}
		
		//- type setup element (no parsing)
		
		elTmp = (Element) (elData==null?null:elData.getElementsByTagName("typeSetup").item(0));
		// typeSetup is searched at any depth and the first match in document order wins. The key
		// is absent when there is none, so readers must allow for a missing entry.
		if (elTmp != null) hs.put("typeSetupElement",elTmp);
		
		//- action set
		
		try {
			
			// The path matches only a root element under a direct actionSet child of elData. An
			// XPath or argument failure is printed, and the key is left unset.
			elTmp =  (Element) LUtil.getXPathResult(elData,"./actionSet/root",null,XPathConstants.NODE);
			
		} catch (XPathExpressionException | IllegalArgumentException e) { elTmp = null; e.printStackTrace();}
		if (elTmp != null) hs.put("actionSetElement",elTmp);
		
		elData = null;
		elTmp = null;
		
	
		return hs;
	
	}
	
	/**
	 * Change, remove and trigger XML-file setups share one format, so all three delegate to
	 * parseOrderXMLFileSetup.
	 */
	public static Map<String,Object> parseOrderChangeXMLFileSetup(Element elRoot) {
		
		return parseOrderXMLFileSetup(elRoot);
	
	}
	
	/**
	 * Same keys and lookups as parseOrderChangeSetup. A change to one of these three methods
	 * leaves the other two as they are.
	 */
	public static Map<String,Object> parseOrderRemoveSetup(Element elRoot) {
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Element elData = null;
		Element elTmp = null;
		
		//Get root data element
		
		elData = elRoot;
		
		//Get data
		//- type
		
		try { hs.put("type",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("type").item(0)));} catch (Exception e) {}
		
		//- type setup element (no parsing)
		
		elTmp = (Element) (elData==null?null:elData.getElementsByTagName("typeSetup").item(0));
		if (elTmp != null) hs.put("typeSetupElement",elTmp);
		
		//- action set
		
		try {
			
			elTmp =  (Element) LUtil.getXPathResult(elData,"./actionSet/root",null,XPathConstants.NODE);
			
		} catch (XPathExpressionException | IllegalArgumentException e) { elTmp = null; e.printStackTrace();}
		if (elTmp != null) hs.put("actionSetElement",elTmp);
		
		elData = null;
		elTmp = null;
		
	
		return hs;
	
	}
	
	public static Map<String,Object> parseOrderRemoveXMLFileSetup(Element elRoot) {
		
		return parseOrderXMLFileSetup(elRoot);
	
	}
	
	/**
	 * Same flow as the other String overloads: an IOException is printed and the Element overload
	 * receives null, which yields an empty map.
	 */
	public static Map<String,Object> parseOrderSetup(String strXML) {
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Document doc = null;
		
		try { doc = LUtil.getXMLDocument(strXML);} catch (IOException e) { e.printStackTrace();}
		hs = parseOrderSetup(doc==null?null:doc.getDocumentElement());
		
		doc = null;
		
		return hs;
		
	}
	
	/**
	 * Picks the first orderTrigger, orderChange and orderRemove elements at any depth and stores
	 * them unparsed. A missing section leaves no key, and a null root gives an empty map.
	 */
	public static Map<String,Object> parseOrderSetup(Element elRoot) {
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Element elData = null;
		Element elTmp = null;
		
		//Get root data element
		
		elData = elRoot;
		
		//Get data
		//- trigger, change and remove setup elements
		
		elTmp = (Element) (elData==null?null:elData.getElementsByTagName("orderTrigger").item(0));
		if (elTmp != null) hs.put("triggerSetupElement",elTmp);
		
		elTmp = (Element) (elData==null?null:elData.getElementsByTagName("orderChange").item(0));
		if (elTmp != null) hs.put("changeSetupElement",elTmp);
		
		elTmp = (Element) (elData==null?null:elData.getElementsByTagName("orderRemove").item(0));
		if (elTmp != null) hs.put("removeSetupElement",elTmp);
		
		elData = null;
		elTmp = null;
		
	
		return hs;
	
	}
	
	/**
	 * scheduleXML is the text of the first schedule element at any depth. orderStart is an
	 * attribute of the data element itself, so it is read from demoSetup when that child exists
	 * and from the root otherwise.
	 */
	public static Map<String,Object> parseOrderTriggerObmevoDemoSetup(Element elRoot) {
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Element elData = null;
		
		//Get root data element
		
		try { elData = (Element) (elRoot==null?null:LUtil.getChildElementsByTagName(elRoot,"demoSetup").item(0));} catch (Exception e) {}
		
		// With no demoSetup child, the given element is treated as the demo setup itself.
		if (elData == null) elData = elRoot;
		
		//Get data
		//- schedule
		
		hs.put("scheduleXML",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("schedule").item(0)));	
		
		//- orderStart
		
		hs.put("orderStart",elData==null?"":LUtil.getNodeAttribute(elData,"orderStart"));	
		
		elData = null;
		
	
		return hs;
	
	}
	
	public static Map<String,Object> parseOrderTriggerSetup(Element elRoot) {
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Element elData = null;
		Element elTmp = null;
		
		//Get root data element
		
		elData = elRoot;
		
		//Get data
		//- type
		
		try { hs.put("type",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("type").item(0)));} catch (Exception e) {}
		
		//- type setup element (no parsing)
		
		elTmp = (Element) (elData==null?null:elData.getElementsByTagName("typeSetup").item(0));
		if (elTmp != null) hs.put("typeSetupElement",elTmp);
		
		//- action set
		
		try {
			
			elTmp =  (Element) LUtil.getXPathResult(elData,"./actionSet/root",null,XPathConstants.NODE);
			
		} catch (XPathExpressionException | IllegalArgumentException e) { elTmp = null; e.printStackTrace();}
		if (elTmp != null) hs.put("actionSetElement",elTmp);
		
		elData = null;
		elTmp = null;
		
	
		return hs;
	
	}
	
	public static Map<String,Object> parseOrderTriggerXMLFileSetup(Element elRoot) {
		
		return parseOrderXMLFileSetup(elRoot);
	
	}
	
	/**
	 * Builds one map per row returned by LUtil.getDynamicRowElements, in row order, using
	 * CargoUtil.parseXMLFileFilter. Each map then gets an invert entry that is always the string
	 * "true" or "false".
	 */
	public static final List<Map<String,Object>> parseOrderXMLFileFilterSetup(Element elRoot) {
		
		List<Element> vel = LUtil.getDynamicRowElements(elRoot);
		Element elTmp = null;
		Map<String,Object> hsParameterSetup = null;
		List<Map<String,Object>> vres = new ArrayList<Map<String,Object>>();
		int iM = vel==null?0:vel.size();
		
		for (int i = 0 ; i < iM ; i++) {
			
			// A null row reaches parseXMLFileFilter as null and gets invert "false" from the check
			// below.
			elTmp = vel.get(i);
			
			//Inverted?
			
			boolean fInvert = elTmp==null?false:"true".equals(LUtil.getNodeAttribute(elTmp,"invert"));
			
			//Parse
			
			hsParameterSetup = CargoUtil.parseXMLFileFilter(elTmp);
			
			//- add invert (replacing any existing)
			
			hsParameterSetup.put("invert",fInvert?"true":"false");
			
			//- add
			
			vres.add(hsParameterSetup);
			
		}
		
		
		vel = null;
		elTmp = null;
		hsParameterSetup = null;
	
		return vres;
	
	}
	
	/**
	 * xpathNamespaceSetup falls back to bucketNamespaceSetup only when reading the first throws.
	 * scheduleXML is taken from a scheduleSetup element. fileEncoding comes from an attribute of
	 * the data element. Text values and raw elements are mixed in the one map.
	 */
	public static Map<String,Object> parseOrderXMLFileSetup(Element elRoot) {
		//--> Order trigger, change, remove
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Element elData = null;
		Element elTmp = null;
		String strTmp = null;
		
		//Get root data element
		
		try { elData = (Element) (elRoot==null?null:LUtil.getChildElementsByTagName(elRoot,"xmlFileSetup").item(0));} catch (Exception e) {}
		
		// As in the other wrapper lookups, the bare element is used when there is no xmlFileSetup
		// child.
		if (elData == null) elData = elRoot;
		
		//Get data
		//- xpathNamespaceSetup
		
		try { hs.put("xpathNamespaceSetup",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("xpathNamespaceSetup").item(0)));}
		catch (Exception e) { try {hs.put("xpathNamespaceSetup",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("bucketNamespaceSetup").item(0)));} catch (Exception e1) {}}
		
		//- scheduleSetup
		
		try { hs.put("scheduleXML",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("scheduleSetup").item(0)));} catch (Exception e) {}
		
		//- source filter (no parsing)
		
		try {
			
			// The relative path sourceFilter selects only a direct child. The getElementsByTagName
			// lookups in this method match at any depth, so a nested sourceFolder or bucketSetup
			// is still found.
			elTmp = (Element) (elData==null?null:LUtil.getXPathResult(elData,"sourceFilter",null,XPathConstants.NODE));
			if (elTmp != null)
				hs.put("sourceFilterElement",elTmp);
			
		} catch (Exception e) {}
		
		//- source folder
		
		hs.put("sourceFolder",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("sourceFolder").item(0)));
		
		//- file encoding
		
		strTmp = elData==null?"":LUtil.getNodeAttribute(elData,"fileEncoding");
		// A missing attribute is stored as an empty string, so fileEncoding is always present in
		// the map.
		hs.put("fileEncoding",strTmp==null?"":strTmp);
		
		//- bucket setup element
		
		elTmp = (Element) (elData==null?null:elData.getElementsByTagName("bucketSetup").item(0));
		// The first bucketSetup at any depth is stored unparsed, for whatever reads the bucket
		// configuration.
		if (elTmp != null) hs.put("bucketSetupElement",elTmp);
		
		elData = null;
		elTmp = null;
		strTmp = null;
	
		return hs;
	
	}
	
	/**
	 * Unlike most parsers here, XPath failures propagate to the caller. The action set is the
	 * first element child of actionSet inside a connectProductionActionSetup child.
	 */
	public static Map<String,Object> parseProductionActionSetup(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
		// Connect Production action settings
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Element elTmp = null;
		
		//Fetch action
		
		elTmp =  (Element) LUtil.getXPathResult(elRoot,"connectProductionActionSetup/actionSet/*[1]",null,XPathConstants.NODE);
		if (elTmp != null) hs.put("actionSetElement",elTmp);
		
		elTmp = null;
		
		return hs;
	
	}
	
	/**
	 * Builds up to four destinations (doc, readyPDF, proofPDF, jobDnD), each by the same rule. A
	 * non-empty serverPath* text is split at its last slash into root folder and file name.
	 * Otherwise the first element child of the matching server* element goes to
	 * DestinationModel.parseDestination. Width, height and the client paths are stored as text.
	 */
	public static Map<String,Object> parseProductionMiscSetup(Element elRoot) {
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Element elData = null;
		String strTmp = null;
		DestinationModel destTmp = null;
		int iIndexSlash = -1;
		
		//Get root data element
		
		try { elData = (Element) (elRoot==null?null:LUtil.getChildElementsByTagName(elRoot,"productionMiscSetup").item(0));} catch (Exception e) {}
		
		if (elData == null) elData = elRoot;
		
		//Get misc. data
		//- width/height
		
		hs.put("width",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("width").item(0)));
		hs.put("height",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("height").item(0)));
		
		//- folder for doc (server path, otherwise destination setup)
		
		strTmp = null;
		
		try { strTmp = elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("serverPathDoc").item(0)); } catch (Exception e) {}
		if (strTmp != null && strTmp.length() > 0) {
			
			// Only a forward slash splits the path. For example, "/jobs/in/file.indd" has its last
			// slash at index 8, giving root "/jobs/in" and file "file.indd". "name" has no slash,
			// so the root is "name" and the file is empty. "/a/" gives root "/a" and an empty
			// file.
			iIndexSlash = strTmp.lastIndexOf("/");
			destTmp = new DestinationModel();
			destTmp.setRootFolder(iIndexSlash==-1?strTmp:strTmp.substring(0,iIndexSlash));
			// A destination built from a plain path always gets an empty routing folder.
			destTmp.setRoutingFolder("");
			destTmp.setFileName(iIndexSlash==-1?"":strTmp.substring(iIndexSlash+1));
			
		} else {
		
			// Any exception from the lookup or the parse is swallowed.
			try { destTmp = DestinationModel.parseDestination((Element) LUtil.getXPathResult(elData,"./serverDoc/*[1]",null,XPathConstants.NODE));}
			catch (Exception e) {}
		
		}
		
		if (destTmp != null)
			hs.put("destination.doc",destTmp);
		
		//- folder for readyPDF (server path, otherwise destination setup)
		
		strTmp = null;
		
		try { strTmp = elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("serverPathPDF").item(0)); } catch (Exception e) {}
		if (strTmp != null && strTmp.length() > 0) {
			
			// Same split as for the doc path. For example, "/out/ready.pdf" gives root "/out" and
			// file "ready.pdf".
			iIndexSlash = strTmp.lastIndexOf("/");
			destTmp = new DestinationModel();
			destTmp.setRootFolder(iIndexSlash==-1?strTmp:strTmp.substring(0,iIndexSlash));
			destTmp.setRoutingFolder("");
			destTmp.setFileName(iIndexSlash==-1?"":strTmp.substring(iIndexSlash+1));
			
		} else {
		
			try { destTmp = DestinationModel.parseDestination((Element) LUtil.getXPathResult(elData,"./serverReadyPDF/*[1]",null,XPathConstants.NODE));}
			catch (Exception e) {}
		
		}
		
		if (destTmp != null)
			hs.put("destination.readyPDF",destTmp);
		
		//- folder for proofPDF (server path, otherwise destination setup)
		
		strTmp = null;
		
		try  { strTmp = elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("serverPathProofPDF").item(0)); } catch (Exception e) {}
		if (strTmp != null && strTmp.length() > 0) {
			
			iIndexSlash = strTmp.lastIndexOf("/");
			destTmp = new DestinationModel();
			destTmp.setRootFolder(iIndexSlash==-1?strTmp:strTmp.substring(0,iIndexSlash));
			destTmp.setRoutingFolder("");
			destTmp.setFileName(iIndexSlash==-1?"":strTmp.substring(iIndexSlash+1));
			
		} else {
		
			try { destTmp = DestinationModel.parseDestination((Element) LUtil.getXPathResult(elData,"./serverProofPDF/*[1]",null,XPathConstants.NODE));}
			catch (Exception e) {}
		
		}
		
		if (destTmp != null)
			hs.put("destination.proofPDF",destTmp);
		
		//- folder for job DnD (server path, otherwise destination setup)
		
		strTmp = null;
		
		try { strTmp = elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("serverPathJobDnD").item(0)); } catch (Exception e) {}
		if (strTmp != null && strTmp.length() > 0) {
			
			iIndexSlash = strTmp.lastIndexOf("/");
			destTmp = new DestinationModel();
			destTmp.setRootFolder(iIndexSlash==-1?strTmp:strTmp.substring(0,iIndexSlash));
			destTmp.setRoutingFolder("");
			destTmp.setFileName(iIndexSlash==-1?"":strTmp.substring(iIndexSlash+1));
			
		} else {
		
			try { destTmp = DestinationModel.parseDestination((Element) LUtil.getXPathResult(elData,"./serverJobDnD/*[1]",null,XPathConstants.NODE));}
			catch (Exception e) {}
		
		}
		
		if (destTmp != null)
			hs.put("destination.jobDnD",destTmp);
		
		//- path mapping
		
		try { if (elData != null) hs.put("pathMapping",elData.getElementsByTagName("pathMapping").item(0)); } catch (Exception e) {}
		
		//- client file system paths
		//-- OSX
		
		try { hs.put("pathClientFileOSX",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("pathClientFileOSX").item(0)));} catch (Exception e) {}
		
		//-- WIN
		
		try { hs.put("pathClientFileWIN",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("pathClientFileWIN").item(0)));} catch (Exception e) {}
		
		elData = null;
		strTmp = null;
		destTmp = null;
	
		return hs;
	
	}
	
	/**
	 * All three lookups share one try block. A failure in an earlier one skips the later ones, and
	 * the error is logged at SEVERE, leaving a partly filled map.
	 */
	public static Map<String,Object> parseProductionOpenCloseSetup(Element elRoot) {
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Element elTmp = null;
		
		try {
		
			//Fetch action set for open
		
			elTmp =  (Element) LUtil.getXPathResult(elRoot,"./actionSetOpen/*[1]",null,XPathConstants.NODE);
			if (elTmp != null) hs.put("actionSetOpenElement",elTmp);
			
			//Fetch action set for close
		
			elTmp =  (Element) LUtil.getXPathResult(elRoot,"./actionSetClose/*[1]",null,XPathConstants.NODE);
			if (elTmp != null) hs.put("actionSetCloseElement",elTmp);
			
			//Fetch action set for save
		
			elTmp =  (Element) LUtil.getXPathResult(elRoot,"./actionSetSave/*[1]",null,XPathConstants.NODE);
			if (elTmp != null) hs.put("actionSetSaveElement",elTmp);
			
		} catch (Exception e) {
			
			if (LUtil.isLogging(Level.SEVERE))
				LUtil.log(Level.SEVERE,"Could not parse Cargo Connect production open/close setup",e);
		
		}
		
		elTmp = null;
		
		return hs;
	
	}
	
	/**
	 * Parses each paletteItem found at any depth through SystemData.parse on its first systemData
	 * element, cast to ConnectProductionPalette. An item whose parse or cast fails is printed and
	 * skipped. paletteList is always stored, and is empty when the root is null.
	 */
	public static Map<String,Object> parseProductionOtherPalettesSetup(Element elRoot) {
		// Connect Production other palettes
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Element elData = null;
		NodeList lstPalette = null;
		List<ConnectProductionPalette> v = new ArrayList<ConnectProductionPalette>();
		int iM = 0;
		ConnectProductionPalette paletteTmp = null;
		
		//Parse other palettes
		
		elData = elRoot;
		
		if (elData != null) {
			
			lstPalette = elData==null?null:elData.getElementsByTagName("paletteItem");
			iM = lstPalette==null?0:lstPalette.getLength();
			
			for (int i = 0 ; i < iM ; i++) {
				
				//- id
				
				paletteTmp = new ConnectProductionPalette(-1,UUID.randomUUID().toString());
				
				//- parse system data
				
				try { paletteTmp = (ConnectProductionPalette) SystemData.parse((Element) ((Element) lstPalette.item(i)).getElementsByTagName("systemData").item(0)); } catch (Exception e) {paletteTmp = null; e.printStackTrace();}
				
				//- add
				
				if (paletteTmp != null) 
					v.add(paletteTmp);
				
			}
		
		}
		
		hs.put("paletteList",v);
		
		elData = null;
		lstPalette = null;
		v = null;
		paletteTmp = null;
		
		return hs;
	
	}
	
	/**
	 * Reads the proof palette title, layout text, firewall settings, action set and
	 * thumbnail/preview setup from a proofData child, or from the given element.
	 * parseProductionSaveAsReadySetup follows the same steps with its own element names.
	 */
	public static Map<String,Object> parseProductionProofSetup(Element elRoot) {
		// Connect Production proof
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Element elData = null;
		Element elTmp = null;
		String strTmp = null;
		
		//Get root data element
		
		try { elData = (Element) (elRoot==null?null:LUtil.getChildElementsByTagName(elRoot,"proofData").item(0));} catch (Exception e) {}
		
		if (elData == null) elData = elRoot;
		
		//Get main data
		//- paletteTitle
		
		hs.put("paletteTitle",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("paletteTitle").item(0)));
		
		//- layout XML
		
		hs.put("layoutXML",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("proofLayout").item(0)));
		
		// Get action data
		// - cargo outside firewall
		
		strTmp = null;
		
		try { strTmp = (String) LUtil.getXPathResult(elData,"cargoOutsideFirewall",null,XPathConstants.STRING);} catch (Exception e) {}
		// Stored only when the lookup gives a non-null string. An evaluation exception leaves the
		// key unset.
		if (strTmp != null) hs.put("cargoOutsideFirewall",strTmp);	
		
		// - cargo outside firewall delete days
		
		strTmp = null;
		
		try { strTmp = (String) LUtil.getXPathResult(elData,"cargoOutsideFirewallDeleteDays",null,XPathConstants.STRING);} catch (Exception e) {}
		if (strTmp != null) hs.put("cargoOutsideFirewallDeleteDays",strTmp);	
		
		// - action set
		
		elTmp = null;
		
		try { elTmp = (Element) LUtil.getXPathResult(elData,"./actionSet/*[1]",null,XPathConstants.NODE);} catch (XPathExpressionException | IllegalArgumentException e) {}
		// Only the first element child of a direct actionSet child is kept.
		if (elTmp != null) hs.put("actionSetElement",elTmp);	
			
		//Get preview setup data
		// - general flag override
		
		strTmp = null;
		
		try {
			
			strTmp =  (String) LUtil.getXPathResult(elData,"thumbnailPreviewSetup/@overrideGeneral",null,XPathConstants.STRING);
			
		} catch (Exception e) {}
		// Defaults to the string "false" only when no value was obtained. Any other text,
		// including an empty string, is stored as is.
		hs.put("overrideGeneralThumbnailPreviewSetup",strTmp==null?"false":strTmp);
		
		// - get thumbnail setup XML
		
		strTmp = null;
		
		try {
			
			elTmp =  (Element) LUtil.getXPathResult(elData,"thumbnailPreviewSetup/thumbnailSetup",null,XPathConstants.NODE);
			// If the lookup throws, strTmp stays null and the entry below becomes an empty string.
			strTmp = LUtil.getNodeValue(elTmp);
			
		} catch (Exception e) {}
		hs.put("thumbnailSetupXML",strTmp==null?"":strTmp);
		
		// - get preview setup XML
		
		strTmp = null;
		
		try {
			
			elTmp =  (Element) LUtil.getXPathResult(elData,"thumbnailPreviewSetup/previewSetup",null,XPathConstants.NODE);
			strTmp = LUtil.getNodeValue(elTmp);
			
		} catch (Exception e) {}
		hs.put("previewSetupXML",strTmp==null?"":strTmp);
		
	
		elData = null;
		elTmp = null;
		strTmp = null;
		
		return hs;
	
	}
	
	/**
	 * Mirrors parseProductionProofSetup. The differences are the saveAsReadyData wrapper and the
	 * menuTitle and saveAsReadyLayout elements in place of paletteTitle and proofLayout.
	 */
	public static Map<String,Object> parseProductionSaveAsReadySetup(Element elRoot) {
		// Connect Production save as ready
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Element elData = null;
		Element elTmp = null;
		String strTmp = null;
		
		//Get root data element
		
		try { elData = (Element) (elRoot==null?null:LUtil.getChildElementsByTagName(elRoot,"saveAsReadyData").item(0));} catch (Exception e) {}
		
		if (elData == null) elData = elRoot;
		
		//Get main data
		//- menu title
		
		hs.put("menuTitle",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("menuTitle").item(0)));
		
		//- layout XML
		
		hs.put("layoutXML",elData==null?"":LUtil.getNodeValue(elData.getElementsByTagName("saveAsReadyLayout").item(0)));
		
		// Get action data
		// - cargo outside firewall
		
		strTmp = null;
		
		try { strTmp = (String) LUtil.getXPathResult(elData,"cargoOutsideFirewall",null,XPathConstants.STRING);} catch (Exception e) {}
		// Same rule as in the proof setup: stored only when non-null, and left unset on an
		// exception.
		if (strTmp != null) hs.put("cargoOutsideFirewall",strTmp);	
		
		// - cargo outside firewall delete days
		
		strTmp = null;
		
		try { strTmp = (String) LUtil.getXPathResult(elData,"cargoOutsideFirewallDeleteDays",null,XPathConstants.STRING);} catch (Exception e) {}
		if (strTmp != null) hs.put("cargoOutsideFirewallDeleteDays",strTmp);	
		
		// - action set
		
		elTmp = null;
		
		try { elTmp = (Element) LUtil.getXPathResult(elData,"./actionSet/*[1]",null,XPathConstants.NODE);} catch (XPathExpressionException | IllegalArgumentException e) {}
		if (elTmp != null) hs.put("actionSetElement",elTmp);	
			
		//Get preview setup data
		// - general flag override
		
		strTmp = null;
		
		try {
			
			strTmp =  (String) LUtil.getXPathResult(elData,"thumbnailPreviewSetup/@overrideGeneral",null,XPathConstants.STRING);
			
		} catch (Exception e) {}
		// As in the proof setup, this defaults to "false" only when no value was obtained.
		hs.put("overrideGeneralThumbnailPreviewSetup",strTmp==null?"false":strTmp);
		
		// - get thumbnail setup XML
		
		strTmp = null;
		
		try {
			
			elTmp =  (Element) LUtil.getXPathResult(elData,"thumbnailPreviewSetup/thumbnailSetup",null,XPathConstants.NODE);
			strTmp = LUtil.getNodeValue(elTmp);
			
		} catch (Exception e) {}
		hs.put("thumbnailSetupXML",strTmp==null?"":strTmp);
		
		// - get preview setup XML
		
		strTmp = null;
		
		try {
			
			elTmp =  (Element) LUtil.getXPathResult(elData,"thumbnailPreviewSetup/previewSetup",null,XPathConstants.NODE);
			strTmp = LUtil.getNodeValue(elTmp);
			
		} catch (Exception e) {}
		hs.put("previewSetupXML",strTmp==null?"":strTmp);
		
	
		elData = null;
		elTmp = null;
		strTmp = null;
		
		return hs;
	
	}
	
	/**
	 * Lists only direct searchResultSetup children, in document order. searchList is always
	 * stored, and is empty when the root is null or the XPath fails.
	 */
	public static Map<String,Object> parseProductionSearchListSetup(Element elRoot) {
		//- Search list setup
		
		Map<String,Object> hs = new ParsedElementMap<>();
		NodeList lstSearch = null;
		List<Element> v = new ArrayList<Element>();
		int iM = 0;
		
		//Parse search/result lists
		
		if (elRoot != null) {
			
			//Try as list
			
			try { lstSearch = (NodeList) LUtil.getXPathResult(elRoot,"./searchResultSetup",null,XPathConstants.NODESET);} catch (XPathExpressionException e) { e.printStackTrace();} catch (IllegalArgumentException e) { e.printStackTrace();}
			
			//Build list
			
			iM = lstSearch==null?0:lstSearch.getLength();
			
			for (int i = 0 ; i < iM ; i++)
				v.add((Element) lstSearch.item(i));
					
		}
		
		hs.put("searchList",v);
		
		lstSearch = null;
		
		return hs;
	
	}
	
	public static Map<String,Object> parseProductionSearchSetup(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
		// Parse search palette setup
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Element elTmp = null;
		String strTmp = null;
		
		//Setup format depends on whether a search palette id is present
		
		strTmp = (String) LUtil.getXPathResult(elRoot,"searchPalette/@id",null,XPathConstants.STRING);
		
		if (strTmp != null && strTmp.length() > 0) {
			
			try {
			
				//- searchID, title
			
				strTmp =  (String) LUtil.getXPathResult(elRoot,"./@searchID",null,XPathConstants.STRING);
				// searchID is stored only when non-empty. getProductionSearchSetupWidthSearchID
				// matches on it, so a palette without one never matches a non-null requested ID.
				if (strTmp != null && strTmp.length() > 0) hs.put("searchID",strTmp);
			
				strTmp =  (String) LUtil.getXPathResult(elRoot,"resultPalette/paletteTitle",null,XPathConstants.STRING);
				// title is stored even when empty, unlike searchID.
				hs.put("title",strTmp);
				
				//- search palette ID
			
				strTmp =  (String) LUtil.getXPathResult(elRoot,"searchPalette/@id",null,XPathConstants.STRING);
				if (strTmp != null) hs.put("searchPaletteID",strTmp);
				
				//- result column setup
			
				elTmp =  (Element) LUtil.getXPathResult(elRoot,"resultPalette/resultColumnSetup",null,XPathConstants.NODE);
				if (elTmp != null) {
					hs.put("resultColumnElement",elTmp);
					hs.put("resultColumnSetup",LUtil.getNodeValue(elTmp));
				}
			
			} catch (Exception e) {
				
			}
		
		} else {
			
			//- searchID
			
			strTmp =  (String) LUtil.getXPathResult(elRoot,"./@searchID",null,XPathConstants.STRING);
			// The same non-empty rule for searchID applies in this layout.
			if (strTmp != null &&  strTmp.length() > 0) hs.put("searchID",strTmp);
			
			//- title
			
			strTmp =  (String) LUtil.getXPathResult(elRoot,"./title",null,XPathConstants.STRING);
			hs.put("title",strTmp);
			
			//- search palette ID
			
			strTmp =  (String) LUtil.getXPathResult(elRoot,"./searchItem/@id",null,XPathConstants.STRING);
			// Stored without a null or empty check, unlike in the first layout.
			hs.put("searchPaletteID",strTmp);
			
			//- result column setup
			
			elTmp =  (Element) LUtil.getXPathResult(elRoot,"./resultColumnSetup",null,XPathConstants.NODE);
			if (elTmp != null) {
				hs.put("resultColumnElement",elTmp);
				hs.put("resultColumnSetup",LUtil.getNodeValue(elTmp));
			}
			
		}
		
		elTmp = null;
		strTmp = null;
		
		return hs;
	
	}
	
	/**
	 * An IOException is printed and the Element overload receives null. XPath errors from that
	 * overload propagate.
	 */
	public static Map<String,Object> parseProductionSetup(String strXML) throws XPathExpressionException, IllegalArgumentException {
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Document doc = null;
		
		try { doc = LUtil.getXMLDocument(strXML);} catch (IOException e) { e.printStackTrace();}
		hs = parseProductionSetup(doc==null?null:doc.getDocumentElement());
		
		doc = null;
		
		return hs;
		
	}
	
	/**
	 * Reads the top-level production setup from a connectProduction child, or from the given
	 * element. Only the two enable flags are interpreted. The other sections are stored as raw
	 * elements for section parsers such as parseProductionSearchSetup,
	 * parseProductionSearchListSetup and parseProductionOpenCloseSetup.
	 */
	public static Map<String,Object> parseProductionSetup(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
		
		Map<String,Object> hs = new ParsedElementMap<>();
		Element elData = null;
		Element elTmp = null;
		String strTmp = null;
		
		//Get root data element
		
		try { elData = (Element) (elRoot==null?null:LUtil.getChildElementsByTagName(elRoot,"connectProduction").item(0));} catch (Exception e) {}
		
		if (elData == null) elData = elRoot;
		
		//Get data
		//- data attributes
		//-- proof enabled (false has to be disabled explicitly in setup)
		
		strTmp = (String) LUtil.getXPathResult(elData,"./@proofEnabled",null,XPathConstants.STRING);
		// Only the exact string "false" disables proofing. For example, "False", "no" or an empty
		// string all store Boolean.TRUE.
		hs.put("proofEnabled",strTmp==null||!"false".equals(strTmp)?Boolean.TRUE:Boolean.FALSE);
		
		//-- save as ready enabled (false has to be disabled explicitly in setup)
		
		strTmp = (String) LUtil.getXPathResult(elData,"./@saveAsReadyEnabled",null,XPathConstants.STRING);
		hs.put("saveAsReadyEnabled",strTmp==null||!"false".equals(strTmp)?Boolean.TRUE:Boolean.FALSE);
		
		//- primary search palette (falls back to the root element if not found)
		
		elTmp =  (Element) LUtil.getXPathResult(elData,"./primarySearchPalette/*[1]",null,XPathConstants.NODE);
		// The fallback is elRoot, the element passed in, not the connectProduction child. So
		// primarySearchPaletteElement is never null when elRoot is not null.
		hs.put("primarySearchPaletteElement",elTmp==null?elRoot:elTmp);
		
		//- secondary search palette list
		
		elTmp =  (Element) LUtil.getXPathResult(elData,"./secondarySearchPaletteList/*[1]",null,XPathConstants.NODE);
		// The first element child of secondarySearchPaletteList is stored.
		// parseProductionSearchListSetup then reads its direct searchResultSetup children.
		if (elTmp != null) hs.put("secondarySearchPaletteListElement",elTmp);
		
		//- other palettes
		
		elTmp = (Element) (elData==null?null:elData.getElementsByTagName("otherPalettes").item(0));
		if (elTmp != null) hs.put("otherPalettesElement",elTmp);
		
		//- misc. setup
		
		elTmp = (Element) (elData==null?null:elData.getElementsByTagName("miscSetup").item(0));
		if (elTmp != null) hs.put("miscSetupElement",elTmp);
		
		//- open/close setup
		
		elTmp =  (Element) LUtil.getXPathResult(elData,"./openCloseSetup/*[1]",null,XPathConstants.NODE);
		if (elTmp != null) hs.put("openCloseElement",elTmp);
		
		//- proofsetup
		
		elTmp = (Element) (elData==null?null:elData.getElementsByTagName("proofSetup").item(0));
		if (elTmp != null) hs.put("proofElement",elTmp);
		
		//- saveAsReady setup
		
		elTmp = (Element) (elData==null?null:elData.getElementsByTagName("saveAsReadySetup").item(0));
		if (elTmp != null) hs.put("saveAsReadyElement",elTmp);
		
		//- action setup
		
		elTmp =  (Element) LUtil.getXPathResult(elData,"actionSetup",null,XPathConstants.NODE);
		if (elTmp != null) hs.put("actionElement",elTmp);
		
		//- client string setup
		
		elTmp = (Element) (elData==null?null:elData.getElementsByTagName("clientStringSetup").item(0));
		if (elTmp != null) hs.put("clientStringElement",elTmp);
		
		elData = null;
		elTmp = null;
		strTmp = null;
	
		return hs;
	
	}

	
	/**
	 * Returns the parsed primary search setup when strSearchID is null or equals its searchID.
	 * Otherwise it returns the first secondary setup, in list order, whose searchID matches, or
	 * null when none does. For example, with primary "main" and request "alt", each secondary
	 * element is parsed until one has searchID "alt". hsSetupProd must hold
	 * primarySearchPaletteElement, as parseProductionSetup always stores.
	 */
	public static Map<String,Object> getProductionSearchSetupWidthSearchID(Map<String,Object> hsSetupProd,String strSearchID) throws XPathExpressionException, IllegalArgumentException {
		
		Map<String,Object> hsSetup = null;
		Map<String,Object> hsSetupSearchList = null;
		List<Element> vSecSearchEl = null;
		int iM = 0;
		
		//Parse primary search palette
		
		hsSetup = parseProductionSearchSetup((Element) hsSetupProd.get("primarySearchPaletteElement"));
		
		//If not the primary palette, try secondary list
		
		if (strSearchID != null && !strSearchID.equals(hsSetup.get("searchID"))) {
			
			hsSetup = null;
			
			// When there is no secondary list element, this receives null and returns an empty
			// list, so the method returns null.
			hsSetupSearchList = parseProductionSearchListSetup((Element) hsSetupProd.get("secondarySearchPaletteListElement"));
			// The cast is unchecked. It relies on searchList holding the List<Element> built by
			// parseProductionSearchListSetup.
			vSecSearchEl = hsSetupSearchList==null?null:(List<Element>) hsSetupSearchList.get("searchList");
			
			if (vSecSearchEl != null && vSecSearchEl.size() > 0) {
				
				iM = vSecSearchEl.size();
				
				for (int i = 0 ; i < iM ; i++) {
					
					hsSetup = parseProductionSearchSetup(vSecSearchEl.get(i));
					
					// strSearchID is non-null here because the outer condition has already checked
					// it.
					if (strSearchID.equals(hsSetup.get("searchID"))) {
						
						break;
						
					} else {
						
						// Reset on each miss, so a search that runs out of candidates ends with
						// null rather than the last palette parsed.
						hsSetup = null;

					}
													
				}
				
			}
					
		}
		
		hsSetupSearchList =null;
		vSecSearchEl = null;
		
		return hsSetup;
		
	}
	
	
}
