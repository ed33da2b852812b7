package se.obmevo.corbit.common.util;

import com.pelbera.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.core.LUtil;

/**
 * Filter helper methods.
 */
public class CorbitFilterUtil {
	/**
	 * Checks for old filter model properties and convert/remove them.
	 * 
	 * @param mod the filter model
	 */
	public static void checkModelProperties(AStationFilterModel mod) {
		String strOld = null;

		// Fix old ignoreInvisible filter property into handleInvisible
		strOld = mod.getModelProperty(".ignoreInvisible", "");
		
		// An empty string means the property is absent, so the model is left unchanged unless the
		// old key was set.
		if (strOld.length() > 0) {
			// The old flag meant ignore, so its value is inverted: "false" sets handleInvisible to
			// true.
			mod.setHandleInvisible("false".equals(strOld));
			mod.removeModelProperty(".ignoreInvisible");
		}

		strOld = mod.getModelProperty(".andor", "");

		// Convert old andor filter property into allRestrictionsMustMatch
		if (strOld.length() > 0) {
			// Only the exact string "true" requires all restrictions to match; any other value
			// means any one may match.
			mod.setAllRestrictionsMustMatch("true".equals(strOld));
			mod.removeModelProperty(".andor");
		}

		// Remove old data filter property and add restrictions to the model
		// Check for old configuration with .data property and convert it into the new style with FilterRestrictionModels
		strOld = mod.getModelProperty(".data", "");

		// Old restriction data is stored as XML fragments without one root, so it is wrapped in a
		// root element before parsing.
		if (strOld.length() > 0) {
			mod.log(Level.FINE, "Has old data xml:<br />" + StringUtil.xmlEscape(strOld));

			List<Map<String, String>> lstRestriction = null;
			try {
				// Mark as pseudo root element to avoid error
				lstRestriction = LUtil.parseRestrictionData("<data>" + strOld + "</data>");
			} catch (XPathExpressionException | IllegalArgumentException e) {
				e.printStackTrace();
			}

			List<FilterRestrictionModel> lst = new ArrayList<>();
			// Restriction data
			FilterRestrictionModel modRestrict = null;

			String strID = null, strValue = null, strInvert = null;

			// If parsing threw, lstRestriction is still null here and the loop throws a
			// NullPointerException.
			for (Map<String, String> restriction : lstRestriction) {
				// Missing keys become null, so a restriction without a value still gets converted.
				strID = !restriction.containsKey("id") ? null : restriction.get("id");
				strValue = !restriction.containsKey("value") ? null : restriction.get("value");
				strInvert = !restriction.containsKey("invert") ? null : restriction.get("invert");

				// Ignore this restriction if it lacks an ID
				if (strID == null) continue;

				mod.log(Level.FINE, "Checks restriction " + strID + " with value: " + StringUtil.xmlEscape(strValue));
				modRestrict = new FilterRestrictionModel();
				modRestrict.setRestrictionID(strID);
				try {
					// If the value cannot be read, the restriction is kept without a value and the
					// conversion goes on.
					modRestrict.setValue(StringUtil.getXMLRootElement(strValue));
				} catch (IOException e) {
					LUtil.log(Level.INFO, "Error converting old restriction value: " + StringUtil.xmlEscape(strOld), e);
				}
				// Only the exact string "true" inverts the restriction.
				modRestrict.setInvert("true".equals(strInvert));
				lst.add(modRestrict);
			}

			// The old property is removed before the converted restrictions are added, so the
			// conversion runs only once per model.
			mod.removeModelProperty(".data");
			mod.getRestrictions().addAll(lst);

			StringBuffer str = new StringBuffer();
			for (FilterRestrictionModel restriction : lst) {
				str.append("<li>" + restriction.toHTMLString() + "</li>");
			}
			mod.log(Level.FINE, "Converted filter restriction list:<ul>" + str.toString() + "</ul>");

			try {
				// Formatting errors are ignored because this output is only for logging.
				mod.log(Level.FINE, "Filter XML representation:<br />" + StringUtil.xmlEscape(StringUtil.formatXML(mod.toXML())));
			} catch (TransformerException | IOException e) {
			}
			str = null;
		}
	}
}
