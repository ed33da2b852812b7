package se.obmevo.database;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

/**
 * Reads procedure call settings from XML into a flat string map.
 */
public class ProcedureCallModel {

	/**
	 * Public constructor.
	 */
	public ProcedureCallModel() {
	}
	
	/**
	 * Parses an XML storing data for a procedure call and returns a map containing database procedure call data.
	 * 
	 * @param elRoot <code>Element</code> XML root element of model.
	 * 
	 * @return <code>Map<String, String></code> containing procedure call data.
	 */
	public static final Map<String, String> parse(Element elRoot) {
		Map<String, String> hs = new HashMap<String, String>();
		
		// A null root yields "" for both keys; only the first matching descendant is read.
		hs.put("procName", (elRoot == null ? "" : LUtil.getNodeValue(elRoot.getElementsByTagName("procName").item(0))));
		hs.put("procParameters", (elRoot == null ? "" : LUtil.getNodeValue(elRoot.getElementsByTagName("procParameters").item(0))));
		
		return hs;
	}

}
