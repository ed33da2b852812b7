/*
 * Reads the from and to attributes of an XML root element into a map under those same keys; any
 * failure is swallowed, so a bad document returns whatever entries were read, possibly none.
 */
package se.obmevo.cargo;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import se.obmevo.core.LUtil;

public class HourOfDayModel
{
	public static final Map<String, Object> getHash
	(
		String strXML
	)
	{
		Map<String, Object> hs = new HashMap<String, Object>();
		Document doc = null;
		Node elRoot = null;

		try
		{
			doc = LUtil.getXMLDocument(strXML);
			elRoot = doc.getDocumentElement();

			hs.put("from", LUtil.getNodeAttribute(elRoot, "from"));
			hs.put("to", LUtil.getNodeAttribute(elRoot, "to"));
		}
		catch(Exception e)
		{
			// IGNORED, RETURNS WHAT WAS READ SO FAR
		}

		doc = null;
		elRoot = null;

		return hs;
	}

	public static String TIME_FORMAT = "HH:mm";
}
