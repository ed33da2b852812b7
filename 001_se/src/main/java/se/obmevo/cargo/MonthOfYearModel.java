/*
 * Reads attributes month1 to month12 of an XML root element into a map under the same keys.
 * Failures are swallowed, so a bad document returns the entries read before the error, possibly
 * none.
 */
package se.obmevo.cargo;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import se.obmevo.core.LUtil;

public class MonthOfYearModel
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

			for(int i = 0; i < 12; ++i)
			{
				hs.put("month"+(i+1), LUtil.getNodeAttribute(elRoot, "month" + (i + 1)));
			}
		}
		catch(Exception e)
		{
			// IGNORED, RETURNS WHAT WAS READ SO FAR
		}

		doc = null;
		elRoot = null;

		return hs;
	}
}
