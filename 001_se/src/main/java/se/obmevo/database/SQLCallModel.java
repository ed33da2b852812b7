package se.obmevo.database;

import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

/**
 * Reads SQL command and output setup from XML into string maps.
 */
public class SQLCallModel {

	/**
	 * Public constructor.
	 */
	public SQLCallModel() {
	}
	
	/**
	 * Parses an XML storing data for the SQL command script and SQL output setups, and returns a map containing SQL command data.
	 * 
	 * @param elRoot <code>Element</code>  XML root element of script model.
	 * 
	 * @return <code>Map<String, String></code> containing information about elements in the XML tree.
	 */
	public static final Map<String, String> parse(Element elRoot) {
		Map<String, String> hs = new HashMap<String, String>();
		
		try
		{
			// The XPath "//sqlQuery" searches the whole document of elRoot, not only its subtree.
			hs.put("sqlQuery", (elRoot == null ? "" : (String) LUtil.getXPathResult(elRoot, "//sqlQuery", null, XPathConstants.STRING)));
			hs.put("sqlOutputSetup", (elRoot == null ? "" : LUtil.getNodeValue(elRoot.getElementsByTagName("sqlOutputSetup").item(0))));
		}
		catch (XPathExpressionException | IllegalArgumentException e)
		{
			// Errors are only printed; the map is returned with whatever keys were stored before
			// the failure.
			e.printStackTrace();
		}

		return hs;
	}

	/**
	 * Parses the first <code>databaseSQLOutput</code> element and returns a map containing its column and bucket IDs.
	 * 
	 * @param elRoot <code>Element</code>  XML root element of script model.
	 * 
	 * @return <code>Map<String, String></code> containing information about elements in the XML tree.
	 * 
	 * @throws NullPointerException Malformed element(s) encountered.
	 * @throws XPathExpressionException Invalid XPath request.
	 */
	@SuppressWarnings("unchecked")
	public static final Map<String, String> parseOutput(Element elRoot) throws NullPointerException, XPathExpressionException {
		Map<String, String> hs = new HashMap<String, String>();
		Element elData = null;
		
		// Only a direct databaseSQLOutput child is used; when absent both keys map to "".
		elData = (Element) LUtil.getChildElementsByTagName(elRoot, "databaseSQLOutput").item(0);
		hs.put("colID", (elData == null ? "" : LUtil.getNodeValue(elData.getElementsByTagName("colID").item(0))));
		hs.put("bucketID", (elData == null ? "" : LUtil.getNodeValue(elData.getElementsByTagName("bucketID").item(0))));
		elData = null;
		
		return hs;
	}
}
