package se.obmevo.database;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

/**
 * Reads function call settings from XML into a flat string map.
 */
public class FunctionCallModel {

	/**
	 * Public constructor.
	 */
	public FunctionCallModel() {
	}
	
	/**
	 * Parses an XML storing data for a function call and returns a map containing database function call data.
	 * 
	 * @param elRoot <code>Element</code> XML root element of model.
	 * 
	 * @return <code>Map<String, String></code> containing function call data.
	 */
	public static final Map<String, String> parse(Element elRoot) {
		Map<String, String> hs = new HashMap<String, String>();
		
		// A null root yields "" for each key; a missing child is left to LUtil.getNodeValue with a
		// null node.
		hs.put("functionName", (elRoot == null ? "" : LUtil.getNodeValue(elRoot.getElementsByTagName("functionName").item(0))));
		hs.put("functionResultID", (elRoot == null ? "" : LUtil.getNodeValue(elRoot.getElementsByTagName("functionResultID").item(0))));
		hs.put("functionParameters", (elRoot == null ? "" : LUtil.getNodeValue(elRoot.getElementsByTagName("functionParameters").item(0))));
		
		return hs;
	}
}
